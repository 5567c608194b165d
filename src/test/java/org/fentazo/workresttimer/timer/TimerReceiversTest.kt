/*
 * Feeds AlarmReceiver the intent that an alarm scheduled through AlarmNotifier would deliver, then
 * checks which notifications stay posted and whether a delayed wr-alarm-intent broadcast follows.
 * The main looper's clock moves only when a test idles it, which is how the delay is measured.
 */
package org.fentazo.workresttimer.timer

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.notification.AlarmNotifier
import app.notification.TimerNotifier
import io.realm.Realm
import org.fentazo.workresttimer.notification.receivers.AlarmReceiver
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerReceiversTest {

    /**
     * A getter, so each access reads the running test's application rather than one kept from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The notifiers keep the first context they get; each test has a new application. */
    @Before
    fun setUp() {
        for (c in listOf(TimerNotifier::class.java, AlarmNotifier::class.java)) {
            // The field is static, so set takes a null receiver; if either class has no field
            // named instance, getDeclaredField throws and setup fails.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /** What the scheduled end-of-interval alarm delivers to AlarmReceiver. */
    private fun scheduledAlarmIntent(type: ActivityType): Intent {
        AlarmNotifier.getInstance(app).scheduleAlarm(60_000, type)
        // The !! fails the test if scheduleAlarm registered no alarm.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        return shadowOf(alarm.operation).savedIntent
    }

    @Test
    fun alarmWithAutoSwitchPostsItAndSignalsTheEndThreeSecondsLater() {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction { r.where(Settings::class.java).findFirst()!!.setAutoAcceptTimerEnabled(true) }
        }
        val fired = scheduledAlarmIntent(ActivityType.WORK)
        // A foreign notification, to see whether the receiver leaves others posted.
        nm.notify(1, Notification())
        AlarmReceiver().onReceive(app, fired)

        assertEquals(setOf(1, 7020), nm.activeNotifications.map { it.id }.toSet())
        // At 2900 ms nothing has been broadcast; 100 ms more reach 3000 ms and release exactly one
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(listOf<Intent>(), broadcasts("wr-alarm-intent"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(7020, broadcasts("wr-alarm-intent").single().getIntExtra("notification-id", 0))
    }

    @Test
    fun alarmWithoutAutoSwitchLeavesOnlyItsNotification() {
        val fired = scheduledAlarmIntent(ActivityType.BREAK)
        nm.notify(1, Notification())
        AlarmReceiver().onReceive(app, fired)

        // Unlike the auto-switch case, the foreign notification 1 is gone here.
        assertEquals(listOf(7019), nm.activeNotifications.map { it.id })
        // insistent (the default), and a tap still dismisses it
        val flags = nm.activeNotifications.single().notification.flags
        // The mask checks just these two flags, whatever else is set.
        assertEquals(Notification.FLAG_INSISTENT or Notification.FLAG_AUTO_CANCEL, flags and (Notification.FLAG_INSISTENT or Notification.FLAG_AUTO_CANCEL))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals(listOf<Intent>(), broadcasts("wr-alarm-intent"))
    }
}
