/*
 * Runs the background sync for an account: onPerformSync checks privacy consent, gets a server
 * token from AccountManager, runs inbound sync only when the user is pro and the stored settings
 * enable it, then runs outbound sync. Both directions go through one SyncManager and send the same
 * "Bearer"-prefixed token. ForcedInboundSync state is shared across runs: it is begun before a
 * forced inbound sync and finished only after that sync and the sync-date push both succeed. An
 * unauthorized error invalidates the token with AccountManager, and any other error is logged and
 * ends the run.
 */
package account.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.util.Log
import app.donate.ProStore
import app.donate.RealmProStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.michaelflisar.gdprdialog.GDPR
import io.realm.Realm
import java.io.IOException
import java.time.Instant
import java.util.Date
import app.logging.Logger
import org.fentazo.workresttimer.data.sync.SyncManager
import org.fentazo.workresttimer.data.sync.WrSyncException
import org.fentazo.workresttimer.data.sync.api.UserUnauthorizedException
import org.fentazo.workresttimer.settings.Settings
import sync.api.SyncApiClient

/**
 * Perform auth
 * Perform inbound/outbound sync
 */
class SyncAdapter @JvmOverloads constructor(
    context: Context,
    autoInitialize: Boolean,
    allowParallelSyncs: Boolean = false,
    contentResolver: ContentResolver = context.contentResolver
) : AbstractThreadedSyncAdapter(context, autoInitialize, allowParallelSyncs) {
    private val accountManager: AccountManager = AccountManager.get(context)
    private val syncClient: SyncManager = SyncManager.getInstance(
        context,
        SyncApiClient.get(context)
    )
    private val syncSessionStore: ProStore = RealmProStore.getInstance(context)

    init {
        // isSyncBlockedByPrivacy reads the consent, so consent is initialized before any sync runs.
        if (!GDPR.getInstance().isInitialised) {
            GDPR.getInstance().init(context)
        }
    }

    /**
     * True only when the pro store reports pro and a Settings row exists with sync enabled. A
     * missing row counts as disabled. The Realm instance is closed by use after the read.
     */
    private val isSyncEnabled: Boolean
        get() {
            return syncSessionStore.isPro() && Realm.getDefaultInstance().use { realm ->
                val settings = realm.where(Settings::class.java).findFirst()
                settings?.isSyncEnabled() ?: false
            }
        }

    /**
     * A failed pull or a failed date push throws WrSyncException. onPerformSync catches it, so
     * outbound sync is skipped for that run and ForcedInboundSync.finish is not reached.
     */
    private fun inboundSync(token: String, force: Boolean) {
        val isInboundSyncSuccess = syncClient.syncInbound(token, force)

        if (!isInboundSyncSuccess) {
            throw WrSyncException("Error inbound sync")
        }

        if (!syncClient.pushSuccessfulSyncDate(token, Instant.now())) {
            throw WrSyncException("Error while trying to push successful sync date to server")
        }

        if (force) {
            ForcedInboundSync.finish()
        }
    }

    /**
     * Unlike inbound sync, a failed outbound sync is only logged, not thrown. On success the local
     * last sync date is written in a Realm transaction before the server date push, and the push
     * result is ignored.
     */
    @Throws(IOException::class)
    private fun outboundSync(token: String) {
        val outboundSyncSuccess = syncClient.syncOutbound(token)
        Logger.log("SYNC_PRV", "outboundSyncSuccess result: $outboundSyncSuccess")
        if (outboundSyncSuccess) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { setLastSyncDate(it) }
            }
            syncClient.pushSuccessfulSyncDate(token, Instant.now())
        } else {
            Log.e("SYNC_PRV", "Error while trying to outbound sync")
        }
    }

    private fun setLastSyncDate(realm: Realm) {
        val settings = realm.where(Settings::class.java).findFirst()
        settings?.setLastSyncDate(Date())
    }

    /**
     * Sync is blocked only when a Google account is signed in and GDPR consent does not allow
     * collecting personal information.
     */
    private val isSyncBlockedByPrivacy: Boolean
        get() {
            // Without a signed-in Google account nothing is blocked
            GoogleSignIn.getLastSignedInAccount(context)
                ?: return false
            return !GDPR.getInstance().canCollectPersonalInformation()
        }

    override fun onPerformSync(
        account: Account, extras: Bundle, authority: String,
        provider: ContentProviderClient, syncResult: SyncResult
    ) {
        if (isSyncBlockedByPrivacy) {
            Logger.log("SYNC_PRV", "syncBlockedByPrivacy")
            return
        }

        val token: String
        try {
            // With notifyAuthFailure set to false, no user notification is raised on failure. Any
            // exception ends the run before a sync is attempted.
            token = accountManager.blockingGetAuthToken(account, "wr_server_token", false)
        } catch (e: Exception) {
            Log.e("SYNC_PRV", "Failed to get blocking auth token", e)
            return
        }

        val bearerToken = "Bearer $token"
        try {
            if (isSyncEnabled) {
                // Pending is read before begin, so the same flag decides whether inboundSync calls
                // finish.
                val inboundForced = ForcedInboundSync.isPending()
                if (inboundForced) {
                    ForcedInboundSync.begin()
                }
                // first inbound sync
                inboundSync(bearerToken, inboundForced)
            }

            // then outbound sync, performed even when sync is not enabled
            outboundSync(bearerToken)
        } catch (ex: UserUnauthorizedException) {
            Log.w("SYNC_PRV", "Auth failed, invalidate token")
            // Drops the token from AccountManager's cache so that a later getAuthToken has to
            // fetch a new one.
            accountManager.invalidateAuthToken("wr-sync.example", token)
        } catch (ex: Exception) {
            Log.e("SYNC_PRV", "Error while trying to sync.", ex)
        }
    }
}
