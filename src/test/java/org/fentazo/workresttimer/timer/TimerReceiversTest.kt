package org.fentazo.workresttimer.timer

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.notification.AlarmNotifier
import app.notification.TimerNotifier
import io.realm.Realm
import org.fentazo.workresttimer.notification.receivers.AlarmActionsReceiver
import org.fentazo.workresttimer.notification.receivers.AlarmReceiver
import org.fentazo.workresttimer.notification.receivers.TimerNotificationReceiver
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerReceiversTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() = resetTimerSingletons()

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /** What the scheduled end-of-interval alarm delivers to AlarmReceiver. */
    private fun scheduledAlarmIntent(type: ActivityType): Intent {
        AlarmNotifier.getInstance(app).scheduleAlarm(60_000, type)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        return shadowOf(alarm.operation).savedIntent
    }

    private fun Notification.Action.savedIntent() = shadowOf(actionIntent).savedIntent

    @Test
    fun alarmWithNotificationsOnPostsItAndSignalsTheEndThreeSecondsLater() {
        val fired = scheduledAlarmIntent(ActivityType.WORK)
        nm.notify(1, Notification())
        AlarmReceiver().onReceive(app, fired)

        assertEquals(setOf(1, 7020), nm.activeNotifications.map { it.id }.toSet())
        val deadline = System.currentTimeMillis() + 6000
        while (broadcasts("wr-alarm-intent").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertEquals(7020, broadcasts("wr-alarm-intent").single().getIntExtra("notification-id", 0))
    }

    private fun notificationsOff() = Realm.getDefaultInstance().use { r ->
        r.executeTransaction { r.where(Settings::class.java).findFirst()!!.setLongNotificationEnabled(false) }
    }

    @Test
    fun alarmWithNotificationsOffLeavesOnlyItsNotification() {
        notificationsOff()
        val fired = scheduledAlarmIntent(ActivityType.BREAK)
        nm.notify(1, Notification())
        AlarmReceiver().onReceive(app, fired)

        assertEquals(listOf(7019), nm.activeNotifications.map { it.id })
        Thread.sleep(3500)
        assertEquals(listOf<Intent>(), broadcasts("wr-alarm-intent"))
    }

    @Test
    fun alarmNotificationButtonsAreResentAsAlarmActions() {
        notificationsOff() // no end signal from a timer thread outliving the test
        AlarmReceiver().onReceive(app, scheduledAlarmIntent(ActivityType.WORK))
        val actions = shadowOf(nm).getNotification(7020).actions.map { it.savedIntent() }
        assertEquals(listOf("wr-action-work-finish", "wr-action-work-deny", "wr-action-work-accept"), actions.map { it.action })
        assertEquals(AlarmActionsReceiver::class.java.name, actions[1].component!!.className)

        AlarmActionsReceiver().onReceive(app, actions[1])
        AlarmActionsReceiver().onReceive(app, Intent("wr-action-unknown"))
        assertEquals(listOf("wr-action-work-deny"),
            broadcasts("wr-alarm-action-intent").map { it.getStringExtra("wr-action-notification-type") })
    }

    @Test
    fun timerNotificationButtonsAreResentAsTimerActions() {
        TimerNotifier.getInstance(app).startTimer(60_000, ActivityType.WORK)
        val pause = shadowOf(nm).getNotification(13090).actions[1].savedIntent()
        assertEquals(TimerNotificationReceiver::class.java.name, pause.component!!.className)

        TimerNotificationReceiver().onReceive(app, pause)
        assertEquals(listOf("wr-action-pause"),
            broadcasts("wr-notification-action-intent").map { it.getStringExtra("wr-action-notification-type") })
    }
}
