/*
 * Checks TrialManager's status against the trial start stored in Settings: none means NOT_STARTED.
 * A start less than two days back is ACTIVE, and two days back or more is EXPIRED.
 */
package org.fentazo.workresttimer.donate

import io.realm.Realm
import java.time.ZonedDateTime
import java.util.Date
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrialManagerTest {

    /**
     * Writes the start into the one Settings row inside a transaction; null clears it.
     */
    private fun startTrial(start: ZonedDateTime?) = Realm.getDefaultInstance().use { r ->
        r.executeTransaction {
            r.where(Settings::class.java).findFirst()!!
                .setTrialStartDate(start?.let { Date.from(it.toInstant()) })
        }
    }

    /**
     * Status is read afresh on each call, so it follows the stored start.
     */
    private fun status() = TrialManager.getOrCreate(RuntimeEnvironment.getApplication()).trialStatus

    @Test
    fun trialLastsTwoDaysFromItsStart() {
        // A fresh Settings row carries no trial start.
        assertEquals(TrialStatus.NOT_STARTED, status())

        // Started two days less one minute ago, so one minute of trial remains.
        startTrial(ZonedDateTime.now().minusDays(2).plusMinutes(1))
        assertEquals(TrialStatus.ACTIVE, status())

        // the end instant itself already counts as expired
        startTrial(ZonedDateTime.now().minusDays(2))
        // status() reads the clock after this start was taken, so the start is at least exactly
        // two days old by then.
        assertEquals(TrialStatus.EXPIRED, status())
    }
}
