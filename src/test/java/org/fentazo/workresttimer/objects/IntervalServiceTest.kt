/*
 * Checks the two resets of the interval counter kept in Settings. syncInterval clears the counter
 * once it reaches the count. resetCurrentIntervalByDate clears it when the last completed work
 * lies on an earlier day.
 */
package org.fentazo.workresttimer.objects

import io.realm.Realm
import org.fentazo.workresttimer.objects.activity.resetCurrentIntervalByDate
import org.fentazo.workresttimer.objects.activity.syncInterval
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystem
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class IntervalServiceTest {

    private fun set(interval: Int, date: Date?) = Realm.getDefaultInstance().use { r ->
        r.executeTransaction {
            val s = r.where(Settings::class.java).findFirst()!!
            s.setCurrentInterval(interval)
            s.setLastCompletedWorkActivityDate(date)
        }
    }

    private fun interval() = Realm.getDefaultInstance().use {
        it.where(Settings::class.java).findFirst()!!.getCurrentInterval()
    }

    // "today" as the framework's clock (DateUtils.isToday) sees it under Robolectric
    private fun today() = Date(ShadowSystem.currentTimeMillis())

    @Test
    fun counterResetsAtTheLimitAndOnANewDay() {
        set(3, today())
        // At 3 neither reset applies: 3 is under the count and the date is today.
        syncInterval()
        resetCurrentIntervalByDate()
        assertEquals(3, interval())

        set(4, today())
        syncInterval()
        assertEquals(0, interval())

        set(2, null)
        // With no date there is no day to compare, so 2 stays.
        resetCurrentIntervalByDate()
        assertEquals(2, interval())

        set(2, Date(today().time - 2 * 24 * 3600 * 1000L))
        // Two days back is not today, so the counter drops to 0.
        resetCurrentIntervalByDate()
        assertEquals(0, interval())
    }
}
