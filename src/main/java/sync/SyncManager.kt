/*
 * requestFullSync only forwards to ForcedInboundSync.request. clear opens the default Realm and,
 * in one transaction, updates the first Settings row if there is one; use closes the Realm even
 * when the transaction throws.
 */
package sync

import account.sync.ForcedInboundSync
import io.realm.Realm
import org.fentazo.workresttimer.settings.Settings

/**
 * The sync state MainActivity resets on sign-out or an account change and the full inbound sync
 * it asks for after a sign-in; the sync itself runs in account.sync.SyncAdapter.
 */
object SyncManager {
    @JvmStatic
    fun requestFullSync() {
        ForcedInboundSync.request()
    }

    /**
     * Forgets the signed-out account's sync state: its last sync date and a pending full sync.
     */
    @JvmStatic
    fun clear() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // With no Settings row, the transaction commits without changing anything.
                val settings = it.where(Settings::class.java).findFirst()
                settings?.setLastSyncDate(null)
                settings?.setRestoreOnSignIn(false)
            }
        }
    }
}
