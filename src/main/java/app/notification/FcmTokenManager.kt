/*
 * Gets this device's Firebase Cloud Messaging token and registers it with the sync server under
 * the app's account. fetchToken asks Firebase asynchronously and, on success, passes the token to
 * sendTokenToServer. That method gets a server auth token from AccountManager on a background
 * thread and then calls registerDeviceToken. A failure at any step is only logged and dropped,
 * with no retry.
 */
package app.notification

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.concurrent.thread
import utils.StringUtils
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.MainActivity
import sync.api.SyncApiClient

/**
 * Singleton class to manage FCM token retrieval and sending to server
 */
class FcmTokenManager private constructor(context: Context) {
    private val account: Account
    private val accountManager: AccountManager

    init {
        // The account is looked up once, when the singleton is built, and reused for every send.
        account = MainActivity.createSyncAccount(context)
        accountManager = AccountManager.get(context)
    }



    fun fetchToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task: Task<String> ->
                if (!task.isSuccessful) {
                    Log.w("fcm", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                val fcmToken = task.result
                Log.d("fcm", "FCM registration token received")
                sendTokenToServer(fcmToken)
            }
    }

    /**
     * Public method to refresh token - can be called from outside
     */
    fun refreshToken() {
        fetchToken()
    }

    /**
     * Drops this device's FCM token (on sign-out or an account change); the next fetch gets a new
     * one.
     */
    fun deleteToken() {
        FirebaseMessaging.getInstance().deleteToken()
    }

    fun sendTokenToServer(newToken: String) {
        // blockingGetAuthToken must not run on the main thread, so the whole send runs on a new
        // thread.
        thread {
            var token: String?
            try {
                // Passing false means an auth failure does not post a notification prompting the
                // user to sign in again.
                token = accountManager.blockingGetAuthToken(account, "wr_server_token", false)
            } catch (e: Exception) {
                Log.e("FCM_MESSAGING", "Failed to get blocking auth token", e)
                return@thread
            }

            if (StringUtils.isEmpty(token)) {
                Log.w("fcm", "Server auth token is null")
                return@thread
            }
            // The auth token is sent in Bearer form, so abc becomes "Bearer abc".
            token = "Bearer $token"

            try {
                SyncApiClient.get(App.getContext()).registerDeviceToken(token, App.getAppDeviceId(), newToken)
            } catch (e: Exception) {
                Log.e("FCM_MESSAGING", "Failed to update fcm token in server", e)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: FcmTokenManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FcmTokenManager {
            // Only the first context is used; later calls return the same instance.
            if (instance == null) {
                instance = FcmTokenManager(context)
            }
            return instance!!
        }
    }
}
