/*
 * Bound service returning the binder of one SyncAdapter held in the companion and shared by every
 * service instance. onCreate builds it under a lock only if absent; onBind throws if it is still
 * null.
 */
package org.fentazo.workresttimer.data.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import account.sync.SyncAdapter

class SyncService : Service() {

    companion object {
        private val lock = Object()
        private var syncAdapter: SyncAdapter? = null
    }

    override fun onCreate() {
        synchronized(lock) {
            if (syncAdapter == null) {
                syncAdapter = SyncAdapter(applicationContext, true)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder =
        (syncAdapter?.syncAdapterBinder ?: throw IllegalStateException())
}
