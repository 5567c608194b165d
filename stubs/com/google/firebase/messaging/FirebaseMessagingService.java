/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service a new push token
 * is handed to (onNewToken), with a no-op default as in the real one.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) { }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
