/*
 * Checks RealmProStore against the single Settings row. With no trial and no purchase,
 * resetToDefault turns the premium setting back off. An active trial keeps it, and so does a
 * stored purchase once the trial has run out.
 */
package app.donate

import io.realm.Realm
import java.util.Date
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealmProStoreTest {

    /**
     * Looked up through getInstance with the Application context on each use.
     */
    private val store get() = RealmProStore.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Runs the change in a write transaction on the one Settings row, which must already exist (!!
     * throws otherwise).
     */
    private fun settings(change: (Settings) -> Unit) = Realm.getDefaultInstance().use { r ->
        r.executeTransaction { change(r.where(Settings::class.java).findFirst()!!) }
    }

    private fun darkTheme() =
        Realm.getDefaultInstance().use { it.where(Settings::class.java).findFirst()!!.isDarkTheme }

    @Test
    fun freeUserGetsThePremiumSettingsReset() {
        settings { it.setDarkTheme(true) }

        // Without trial or purchase the store is not pro, so the reset clears dark theme.
        store.resetToDefault()

        assertFalse(store.isPro())
        assertFalse(darkTheme())
    }

    @Test
    fun activeTrialOrStoredPurchaseIsProAndKeepsTheSettings() {
        settings { it.setDarkTheme(true); it.setTrialStartDate(Date()) }
        store.resetToDefault()
        assertTrue(store.isPro())
        assertTrue(darkTheme())

        // A trial start at time zero lies far past any trial length, so the trial no longer
        // counts.
        settings { it.setTrialStartDate(Date(0)) }
        assertFalse(store.isPro())
        // Any stored purchase makes the store pro on its own, with the trial already expired.
        store.setPurchased("donate_1", true)
        assertTrue(store.isPro())
    }
}
