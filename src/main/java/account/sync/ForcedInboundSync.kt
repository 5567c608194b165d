/*
 * Tracks a requested full inbound sync as a stored settings flag and an in-memory mark. request
 * sets both. A forced sync calls begin, runs, then calls finish, which clears the stored flag only
 * when no request came in after begin, so that request still gets its own run.
 */
package account.sync

import io.realm.Realm
import org.fentazo.workresttimer.settings.Settings

/**
 * The full inbound sync asked for after a sign-in or a restore (sync.SyncManager.requestFullSync).
 * The request is the Settings flag inboundFullSyncRequired, so it outlives the process until a
 * forced sync has finished; a request made while one runs is kept for the next run.
 */
object ForcedInboundSync {
    /**
     * Volatile so that finish sees a request made on another thread.
     */
    @Volatile
    private var requestedWhileRunning = false

    fun isPending(): Boolean = Realm.getDefaultInstance().use { realm ->
        realm.where(Settings::class.java).equalTo("inboundFullSyncRequired", true).findFirst() != null
    }

    fun request() {
        requestedWhileRunning = true
        setRequired(true)
    }

    fun begin() {
        requestedWhileRunning = false
    }

    fun finish() {
        if (!requestedWhileRunning) {
            setRequired(false)
        }
    }

    private fun setRequired(required: Boolean) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.where(Settings::class.java).findFirst()?.setRestoreOnSignIn(required) }
        }
    }
}
