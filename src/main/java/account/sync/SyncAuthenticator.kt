/*
 * Supplies AccountManager with a server token for the sync account. Only getAuthToken does real
 * work; addAccount and confirmCredentials return null, and the remaining four overrides throw
 * UnsupportedOperationException. getAuthToken reuses a cached token when there is one. Otherwise
 * it exchanges the last Google sign-in ID token through socialSignIn, and falls back to
 * externalIdSignIn with the app's user id. An empty result or any exception produces a
 * bad-authentication error bundle.
 */
package account.sync

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import app.logging.Logger
import org.fentazo.workresttimer.App
import sync.api.SyncApiClient

/**
 * Get credential tokens from server
 */
class SyncAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {
    private val tokenStore: SyncApiClient = SyncApiClient.get(context)

    override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String,
        requiredFeatures: Array<String>,
        options: Bundle
    ): Bundle? {
        return null
    }

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        options: Bundle
    ): Bundle? {
        return null
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle {
        try {
            Logger.log("SYNC_PRV", "getAuthToken")

            val accountManager = AccountManager.get(context)
            // peekAuthToken returns only the cached token and never calls back into this
            // authenticator, so it stays empty after an invalidate.
            var token = accountManager.peekAuthToken(account, authTokenType)
            if (TextUtils.isEmpty(token)) {
                val googleAccount = GoogleSignIn.getLastSignedInAccount(context)
                val idToken = googleAccount?.idToken
                // The token stays null when no Google account is signed in or it has no ID token,
                // which leads to the external-id fallback.
                token = idToken?.let { tokenStore.socialSignIn(it) }

                if (TextUtils.isEmpty(token)) {
                    token = tokenStore.externalIdSignIn(App.getInstance().appUserId)
                }
            }
            // Returns the account name, type and token together, which is the success shape
            // AccountManager expects from an authenticator.
            if (!TextUtils.isEmpty(token)) {
                val result = Bundle()
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                result.putString(AccountManager.KEY_AUTHTOKEN, token)
                return result
            }
        } catch (e: Exception) {
            // The exception is not passed to the log call, so only this message is recorded before
            // falling through to the error bundle.
            Log.w("SYNC_PRV", "Failed to get auth token")
        }

        // Reached both when every sign-in path gave an empty token and after an exception, so
        // callers see the same error code in either case.
        val errorResult = Bundle()
        errorResult.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION)
        errorResult.putString(
            AccountManager.KEY_ERROR_MESSAGE,
            "Could not get tokens from server"
        )
        return errorResult
    }

    override fun editProperties(
        response: AccountAuthenticatorResponse,
        accountType: String
    ): Bundle {
        throw UnsupportedOperationException()
    }

    override fun getAuthTokenLabel(authTokenType: String): String {
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(
        response: AccountAuthenticatorResponse,
        account: Account,
        features: Array<String>
    ): Bundle {
        throw UnsupportedOperationException()
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle {
        throw UnsupportedOperationException()
    }
}
