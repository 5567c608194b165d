/*
 * Drives the daily reminder through ReminderBootReceiver under Robolectric. Each test writes the
 * reminder fields into the single Settings row and delivers a boot or reminder intent straight to
 * onReceive. It then reads the scheduled alarm from the shadow AlarmManager and the notification
 * posted under id 9023. A boot only schedules the alarm again, while the reminder action posts the
 * notification on a picked day and schedules the next one.
 */
package org.fentazo.workresttimer.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import io.realm.Realm
import java.util.Calendar
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.fragments.resetSettingsSingletons
import org.fentazo.workresttimer.notification.receivers.ReminderBootReceiver
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSettingsSingletons()

    /**
     * Overwrites the reminder fields of the first Settings row in one transaction; the !! fails
     * the test if no Settings row exists. time defaults to now.
     */
    private fun storeReminder(enabled: Boolean, days: String, time: Calendar = Calendar.getInstance()) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val settings = it.where(Settings::class.java).findFirst()!!
                settings.isDailyReminderEnabled = enabled
                settings.dailyReminderDaysOfWeek = days
                settings.dailyReminderTime = time.time
            }
        }
    }

    private fun alarms() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun notifications() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun afterARebootTheEnabledReminderIsSetAgain() {
        val inTwoHours = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        // the time as saved a year and a month ago: its hour counts, not its date
        val saved = (inTwoHours.clone() as Calendar).apply { add(Calendar.MONTH, -13) }
        storeReminder(enabled = true, days = "1,2,3,4,5,6,7", time = saved)

        ReminderBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        // Times are compared as doubles because assertEquals has a delta overload only for
        // floating types; 1000 ms absorbs the time passing between taking now and scheduling.
        assertEquals(inTwoHours.timeInMillis.toDouble(), alarms().nextScheduledAlarm!!.triggerAtTime.toDouble(), 1000.0)
        assertNull(shadowOf(notifications()).getNotification(9023))
    }

    @Test
    fun theReminderAlarmPostsTheReminderOnTheReminderChannelAndSetsTomorrows() {
        storeReminder(enabled = true, days = "1,2,3,4,5,6,7")

        ReminderBootReceiver().onReceive(context, Intent("org.example.action.reminder"))

        val notification = shadowOf(notifications()).getNotification(9023)!!
        assertNotNull(notifications().getNotificationChannel(notification.channelId))
        assertEquals(context.getString(R.string.reminder_notification_title), shadowOf(notification).contentTitle)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The stored time is now, so after firing today the next alarm falls a day later; 2000 ms
        // covers the time spent storing, receiving and reading.
        assertEquals(tomorrow.timeInMillis.toDouble(), alarms().nextScheduledAlarm!!.triggerAtTime.toDouble(), 2000.0)
    }

    @Test
    fun noReminderOnADayThatIsNotPicked() {
        val today = java.time.LocalDate.now().dayOfWeek.value
        // dayOfWeek.value counts Monday as 1 through Sunday as 7, the numbering the days string
        // uses here, so on a Wednesday (3) the string is 1,2,4,5,6,7.
        storeReminder(enabled = true, days = (1..7).filter { it != today }.joinToString(","))

        ReminderBootReceiver().onReceive(context, Intent("org.example.action.reminder"))

        assertNull(shadowOf(notifications()).getNotification(9023))
    }
}
