package org.fentazo.workresttimer.timer

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import io.realm.Realm
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.circle.CircleTimerView
import org.fentazo.workresttimer.fragments.TimerFragment
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.CurrentActivityService
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() = resetTimerSingletons()

    private fun host() = Robolectric.buildActivity(TimerHostActivity::class.java).setup().get()

    /** state, type, duration of the current activity, or null. */
    private fun current() = Realm.getDefaultInstance().use { r ->
        CurrentActivityService.getCurrent(r)?.let { Triple(it.state, it.type, it.duration) }
    }

    private fun <T> settings(block: (Settings) -> T) = Realm.getDefaultInstance().use { r ->
        block(r.where(Settings::class.java).findFirst()!!)
    }

    private fun actionTitles() = notifications.getNotification(13090).actions.map { it.title.toString() }

    @Test
    fun startPauseResumeAndStopAWorkInterval() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wr_current_sound", "rain").commit()
        val workMs = settings { it.getCurrentCategory().categoryWorkDuration } * 1000
        val page = host().show(TimerFragment.newInstance("WORK", -2, true))

        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        assertEquals(listOf("Stop", "Pause"), actionTitles())
        val alarm = alarms.nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in workMs - 2000..workMs)
        val play = shadowOf(app).nextStartedService
        assertEquals("wr_player_action_play", play.action)
        assertEquals("rain", play.getStringExtra("wr_player_extra_sound_id"))

        page.clickPlayPause()
        assertEquals("PAUSE", current()!!.first)
        assertEquals(listOf("Stop", "Resume"), actionTitles())
        assertNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_pause", shadowOf(app).nextStartedService.action)

        page.clickPlayPause()
        assertEquals("PROCESSING", current()!!.first)
        assertNotNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_play", shadowOf(app).nextStartedService.action)

        page.clickStop()
        assertNull(current())
        assertEquals("STOPPED", Realm.getDefaultInstance().use { it.where(Activity::class.java).findFirst()!!.state })
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_stop", shadowOf(app).nextStartedService.action)
    }

    private fun swipe(view: View, dx: Float) {
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, 100 + dx * i, 100f, 0))
        }
    }

    @Test
    fun swipesOnTheCountdownAddOrTakeAMinute() {
        val host = host()
        host.show(TimerFragment.newInstance("WORK", 600, true))
        val circle = host.findViewById<CircleTimerView>(R.id.timer_circle)
        swipe(circle, 150f)
        assertEquals(660_000, current()!!.third)
        swipe(circle, -150f)
        swipe(circle, -150f)
        assertEquals(540_000, current()!!.third)
        assertTrue(alarms.nextScheduledAlarm!!.triggerAtTime - System.currentTimeMillis() in 530_000..540_000)
    }

    @Test
    fun countdownReachingZeroCallsTheHostsWorkOrBreakAlarm() {
        val host = host()
        host.show(TimerFragment.newInstance("WORK", 2, true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf<String>(), host.calls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("workAlarm"), host.calls)

        CurrentActivityService.completeCurrent()
        host.show(TimerFragment.newInstance("BREAK", 2, true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("workAlarm", "breakAlarm"), host.calls)
    }

    @Test
    fun idlePageFollowsTheCategoryAndOffersItsControls() {
        val host = host()
        val page = host.show(TimerFragment.newInstance("WORK", -2, false))
        val circle = host.findViewById<CircleTimerView>(R.id.timer_circle)
        assertEquals(settings { it.getCurrentCategory().categoryWorkDuration } * 1000, circle.getRemainingMs())
        assertNull(current())

        // as MainActivity.changeCurrentCategory: inside its write transaction
        val id = CategoryService.createCategory("reading")
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                val category = r.where(Category::class.java).equalTo("id", id).findFirst()!!
                category.setCategoryWorkDuration(600)
                category.setColor("#FF0000")
                r.where(Settings::class.java).findFirst()!!.setCategory(category)
                page.updateDefaultDuration()
            }
        }
        page.updateCategoryViewData()
        assertEquals(600_000, circle.getRemainingMs())
        val category = host.findViewById<TextView>(R.id.timer_category)
        assertEquals("Reading", category.text.toString())
        assertEquals(0xFFFF0000.toInt(), category.currentTextColor)

        category.performClick()
        host.findViewById<View>(R.id.timer_intervals).performClick()
        assertFalse(page.hideSheetFab())
        host.findViewById<View>(R.id.timer_fab).performClick()
        val input = host.findViewById<EditText>(R.id.timer_custom_break_input)
        input.setText("0")
        host.findViewById<View>(R.id.timer_custom_break).performClick()
        assertTrue(page.hideSheetFab())
        assertFalse(page.hideSheetFab())
        input.setText("10")
        host.findViewById<View>(R.id.timer_custom_break).performClick()
        assertEquals(listOf("changeCategory", "resetIntervalDialog", "invalidateDurationInputFromTimer",
            "startCustomBreak 600"), host.calls)
    }

    @Test
    fun theIntervalCounterReachesTheLongBreakIntervalAndALongBreakRuns() {
        Realm.getDefaultInstance().use { r -> r.executeTransaction { r.where(Settings::class.java).findFirst()!!.setCurrentInterval(3) } }
        val host = host()
        host.show(TimerFragment.newInstance("WORK", -2, true))
        CurrentActivityService.completeCurrent()

        // the rule MainActivity.allowBreak applies to these values
        assertTrue(settings { it.isLongBreakEnabled() && it.getCompletedIntervalsCount() >= it.getLongBreakInterval() })
        val longBreak = settings { it.getLongBreakDuration() }
        host.show(TimerFragment.newInstance("BREAK", longBreak, true))
        assertEquals(Triple("PROCESSING", "BREAK", longBreak * 1000), current())
        assertEquals("4 / 4", host.findViewById<TextView>(R.id.timer_intervals).text.toString())

        host.findViewById<View>(R.id.timer_intervals).performLongClick()
        assertEquals(0, settings { it.getCurrentInterval() })
    }
}
