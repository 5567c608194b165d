/*
 * Exercises CurrentActivityService through the life of a current activity: start, pause, resume,
 * stop, complete and deny break. Each step is read back from the Activity rows and the Settings
 * row in the default Realm. Every helper opens and closes its own Realm, and blocks that touch
 * managed objects run before it closes.
 */
package org.fentazo.workresttimer.objects

import io.realm.Realm
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.CurrentActivity
import org.fentazo.workresttimer.objects.activity.CurrentActivityService
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrentActivityServiceTest {

    private fun <T> withRealm(block: (Realm) -> T): T = Realm.getDefaultInstance().use(block)

    private fun settings(realm: Realm) = realm.where(Settings::class.java).findFirst()!!

    /**
     * Fails the test through !! when no activity is current.
     */
    private fun currentId() = withRealm { CurrentActivityService.getCurrent(it)!!.id }

    private fun <T> activity(id: String, block: (Activity) -> T): T = withRealm {
        block(it.where(Activity::class.java).equalTo("id", id).findFirst()!!)
    }

    @Test
    fun startPauseResumeStop() {
        CurrentActivityService.startCurrent(1_500_000, ActivityType.WORK)
        val id = currentId()
        activity(id) {
            assertEquals("PROCESSING", it.state)
            assertEquals("default-work", it.category.id)
            assertEquals(1_500_000, it.defaultDuration)
        }

        CurrentActivityService.pauseCurrent(600_000)
        activity(id) { assertEquals("PAUSE", it.state); assertEquals(600_000, it.delay) }

        // Resuming adds a minute to the duration, 1,500,000 + 60,000 = 1,560,000, while the
        // planned end lies the given 600,000 ms ahead; the window allows for time passing since
        // the call.
        CurrentActivityService.resumeCurrentPlusMinute(600_000)
        activity(id) {
            assertEquals("PROCESSING", it.state)
            assertEquals(1_560_000, it.duration)
            assertTrue(it.plannedEnd.time - System.currentTimeMillis() in 590_000..600_000)
        }

        // stop receives the time left, so the completed duration is 1,560,000 - 500,000 =
        // 1,060,000, and afterwards nothing is current.
        CurrentActivityService.stopCurrent(500_000)
        activity(id) { assertEquals("STOPPED", it.state); assertEquals(1_060_000, it.completionDuration) }
        withRealm { assertNull(CurrentActivityService.getCurrent(it)) }
    }

    @Test
    fun completingWorkAdvancesTheIntervalAndWrapsPastTheCount() {
        withRealm { r -> r.executeTransaction { settings(r).setCurrentInterval(3) } }
        // Starting from 3, each completed work activity adds one: 3 becomes 4, and the next
        // completion past the count wraps to 0.
        for (expected in listOf(4, 0)) {
            CurrentActivityService.startCurrent(1000, ActivityType.WORK)
            CurrentActivityService.completeCurrent()
            withRealm { assertEquals(expected, settings(it).getCurrentInterval()) }
        }
        withRealm { assertTrue(settings(it).getLastCompletedWorkActivityDate() != null) }

        CurrentActivityService.startCurrent(1000, ActivityType.BREAK)
        val breakId = currentId()
        CurrentActivityService.completeCurrent()
        // Completing a break records its full 1000 ms, leaves the interval at 0 and empties the
        // CurrentActivity table.
        activity(breakId) { assertEquals("COMPLETE", it.state); assertEquals(1000, it.completionDuration) }
        withRealm {
            assertEquals(0, settings(it).getCurrentInterval())
            assertEquals(0, it.where(CurrentActivity::class.java).findAll().size)
        }
    }

    @Test
    fun denyBreakRecordsADeniedBreakBesideTheCurrentActivity() {
        CurrentActivityService.startCurrent(1_500_000, ActivityType.WORK)
        val workId = currentId()
        CurrentActivityService.denyBreak()
        withRealm {
            // The denied break is a separate BREAK row of 300,000 ms whose planned end is its
            // start plus about that much; the work stays current.
            val denied = it.where(Activity::class.java).equalTo("state", "BREAK_DENY").findFirst()!!
            assertEquals("BREAK", denied.type)
            assertEquals(300_000, denied.duration)
            assertTrue(denied.plannedEnd.time - denied.actualStart.time in 299_000..301_000)
            assertEquals(workId, CurrentActivityService.getCurrent(it)!!.id)
        }
    }
}
