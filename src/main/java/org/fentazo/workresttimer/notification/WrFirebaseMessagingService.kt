/*
 * Sends each refreshed Firebase Cloud Messaging registration token to the server through
 * FcmTokenManager. The token is also written to the debug log.
 */
package org.fentazo.workresttimer.notification

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import app.notification.FcmTokenManager
import org.fentazo.workresttimer.App

class WrFirebaseMessagingService : FirebaseMessagingService() {

    private val repository = FcmTokenManager.getInstance(App.getContext())

    override fun onNewToken(token: String) {
        Log.d("fcm", "Refreshed token: $token")

        repository.sendTokenToServer(token)
    }
}
