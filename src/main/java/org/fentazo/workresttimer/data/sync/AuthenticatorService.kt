/*
 * Bound service exposing a SyncAuthenticator's binder; the framework runs onCreate before onBind,
 * so the authenticator is set when read.
 */
package org.fentazo.workresttimer.data.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import account.sync.SyncAuthenticator

class AuthenticatorService : Service() {

    private lateinit var mAuthenticator: SyncAuthenticator

    override fun onBind(intent: Intent?): IBinder? = mAuthenticator.iBinder

    override fun onCreate() {
        mAuthenticator = SyncAuthenticator(this)
    }
}
