/*
 * Schedules a once-a-day reminder alarm and posts the reminder notification when it is due. One
 * lazily created instance holds the context, the AlarmManager and a single broadcast PendingIntent
 * aimed at ReminderBootReceiver. scheduleReminder reads the Settings row from Realm, enables that
 * receiver and sets an exact wake-up alarm, while cancelReminder disables the receiver and removes
 * the alarm. The weekday filter is not applied when scheduling: the static
 * showReminderNotification checks it each time it runs.
 */
package app.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import app.logging.Logger
import io.realm.Realm
import java.time.Instant
import java.time.LocalDate
import java.util.Calendar
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.notification.receivers.ReminderBootReceiver
import org.fentazo.workresttimer.settings.Settings

class ReminderScheduler private constructor(
    private val context: Context,
    private val alarmManager: AlarmManager = context.getSystemService(
        Context.ALARM_SERVICE
    ) as AlarmManager,
) {
    /**
     * Built once with a fixed request code, target and action, so every schedule and cancel call
     * uses the same PendingIntent and AlarmManager.cancel matches the alarm set earlier.
     */
    private var reminderIntent: PendingIntent

    init {
        val intent = Intent(context, ReminderBootReceiver::class.java)
        intent.action = "org.example.action.reminder"
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and intent, and
        // FLAG_IMMUTABLE stops receivers of it from changing its contents.
        reminderIntent = PendingIntent.getBroadcast(
            context, 7394, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    companion object {
        /** Notify id used for the reminder notification.  */
        private const val REMINDER_NOTIFY = 9023

        @Volatile
        private var instance: ReminderScheduler? = null

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): ReminderScheduler {
            // Only the first call builds the scheduler, so the context given then is kept and
            // contexts passed later are ignored.
            if (instance == null) {
                instance = ReminderScheduler(context)
            }
            return instance!!
        }

        /**
         * Needs no instance and can be called with any context. It returns without posting when
         * isBlockedToday is true, which includes the case where there is no Settings row. A fixed
         * notify id means a later call replaces the earlier notification instead of adding a
         * second one.
         */
        fun showReminderNotification(incomingContext: Context) {
            Logger.log("reminder", "notify")
            if (isBlockedToday()) {
                return
            }

            //Create a pending intent that opens the main activity.
            val pendingIntent = PendingIntent.getActivity(
                incomingContext,
                0,
                Intent(incomingContext, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            //Setup the notification with reminder text.
            val builder =
                NotificationCompat.Builder(incomingContext, "org.fentazo.action.reminder.notification")
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setShowWhen(false)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(incomingContext.getString(R.string.reminder_notification_title))
                    .setContentText(
                        incomingContext.getString(R.string.reminder_notification_description)
                    )

            //Show notification.
            val nm =
                incomingContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(REMINDER_NOTIFY, builder.build())
        }

        private fun isBlockedToday(): Boolean {
            // Starts as blocked, so a missing Settings row suppresses the reminder.
            var isBlocked = true
            Realm.getDefaultInstance().use { realm ->
                val settings =
                    realm.where(Settings::class.java).findFirst()
                if (settings != null) {
                    // This lists the days on which the reminder is allowed.
                    // Entries are ISO weekday numbers (1 is Monday, 7 is Sunday) and must parse as
                    // integers with no spaces.
                    val allowedDaysStr =
                        settings.dailyReminderDaysOfWeek
                    val allowedDays = allowedDaysStr.split(",")
                        .map { it.toInt() }
                    val today = LocalDate.now().dayOfWeek.value

                    Logger.log("reminder", "Allowed days: $allowedDays, today: $today")
                    // Example: with stored days "1,2,3,4,5", a Saturday gives today 6, which is
                    // not in the list, so the reminder is blocked. A non-numeric entry makes toInt
                    // throw, and nothing here catches it.
                    isBlocked = !allowedDays.contains(today)
                }
            }
            Logger.log("reminder", "notify is allowed: " + !isBlocked)

            return isBlocked
        }
    }

    /**
     * A disabled component receives no broadcasts, including the reminder alarm's. DONT_KILL_APP
     * keeps the running process alive through the change.
     */
    private fun disableBootReceiver() {
        val receiver = ComponentName(context, ReminderBootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
    private fun enableBootReceiver() {
        val receiver = ComponentName(context, ReminderBootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    fun cancelReminder() {
        Logger.log("reminder", "disable reminder")
        disableBootReceiver()
        alarmManager.cancel(reminderIntent)
    }

    /**
     * Does nothing when there is no Settings row or the reminder is switched off. The return
     * inside use leaves the method and still closes the Realm.
     */
    fun scheduleReminder() {
        val realm = Realm.getDefaultInstance()
        realm.use {
            val settings = realm.where(Settings::class.java).findFirst()
            if (settings == null || !settings.isDailyReminderEnabled) {
                return
            }
            Logger.log("reminder", "enable reminder")

            enableBootReceiver()

            val reminderTime =
                settings.dailyReminderTime

            val current = Calendar.getInstance()
            val next = Calendar.getInstance()
            // Copies the stored Date in, and the next line moves it to today's date while keeping
            // its clock time, so only the time of day of dailyReminderTime counts.
            next.time = reminderTime
            next.set(current[Calendar.YEAR], current[Calendar.MONTH], current[Calendar.DAY_OF_MONTH])
            Logger.log("reminder", "Reminder time " + next.time)
            // If today's time has passed, the alarm moves to the same clock time tomorrow.
            // Example: stored 08:30 and now 14:00 gives 08:30 tomorrow, while at 07:00 the alarm
            // stays at 08:30 today. Calendar.add rolls over month and year ends.
            if (Instant.now().isAfter(next.toInstant())) {
                // Repeat do tomorrow
                val tomorrow =
                    Calendar.getInstance()
                tomorrow[Calendar.HOUR_OF_DAY] = next[Calendar.HOUR_OF_DAY]
                tomorrow[Calendar.MINUTE] = next[Calendar.MINUTE]
                tomorrow[Calendar.SECOND] = next[Calendar.SECOND]
                tomorrow.add(Calendar.DAY_OF_MONTH, 1)
                next.time = tomorrow.time
            }
            Logger.log("reminder", "Set reminder to " + next.time)
            val mills: Long = next.timeInMillis
            Logger.log("reminder", "mills $mills")
            // RTC_WAKEUP wakes the device at wall-clock time mills, even in idle mode. The alarm
            // is set to fire once, and nothing here sets a repeat.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mills, reminderIntent)
        }
    }

    fun resetReminder() {
        Logger.log("reminder", "reset reminder")
        // Cancelling first means a reminder that is switched off in Settings ends with no alarm
        // and a disabled receiver, because scheduleReminder returns without enabling anything.
        cancelReminder()
        scheduleReminder()
    }
}
