/*
 * Schedules exact wake-up alarms that, when they fire, deliver a ready-made notification to
 * AlarmReceiver for the end of a work or break period. Construction through getInstance runs
 * prepareIntents. That calls buildNotification twice and stores each result, with its notification
 * id, as extras on workIntent and breakIntent. scheduleAlarm later picks one of those intents and
 * hands it to AlarmManager, and cancelNotification removes the pending alarm. Notifications are
 * built only when prepareIntents runs, so the Realm settings read at that moment stay in them
 * until it runs again.
 */
package app.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import io.realm.Realm
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.notification.receivers.AlarmActionsReceiver
import org.fentazo.workresttimer.notification.receivers.AlarmReceiver
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.settings.Settings

/**
 * alarmManager defaults to the system alarm service looked up from the given context.
 */
class AlarmNotifier private constructor(val context: Context, private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager) {
    /**
     * Both intents target the same receiver and have no action, so they differ only in extras,
     * which PendingIntent matching ignores.
     */
    private var workIntent: Intent = Intent(context, AlarmReceiver::class.java)
    private var breakIntent: Intent = Intent(context, AlarmReceiver::class.java)

    /**
     * Building the notifications opens the default Realm, so Realm must be set up before the first
     * getInstance call.
     */
    init {
        prepareIntents()
    }

    private fun buildNotification(text: String, type: ActivityType): Notification {
        // use closes the Realm instance when the block ends, including on the return at the
        // bottom.
        Realm.getDefaultInstance().use { realm ->
            val finalSettings = realm.where(Settings::class.java).findFirst()
            // sound on notification
            var sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            // The chosen ringtone replaces the default alarm sound only when a live settings row
            // exists and its ringtone string is not empty.
            if (finalSettings != null && finalSettings.isValid && !TextUtils.isEmpty(finalSettings.ringtone)) {
                sound = Uri.parse(finalSettings.ringtone)
            }
            // Work and break notifications go to different channel ids, so on Android O and later
            // each gets the sound, vibration and importance of its own channel.
            val builder =
                if (type == ActivityType.WORK) NotificationCompat.Builder(context, "alarm_channel")
                else NotificationCompat.Builder(context, "wr_rest_alarm_channel")

            // ok action
            val continueIntent = Intent(context, AlarmActionsReceiver::class.java)
            continueIntent.action =
                if (ActivityType.WORK == type) "wr-action-work-accept"
                else "wr-action-break-accept"
            // All three action broadcasts use request code 0. They stay separate PendingIntents
            // because their actions differ, and FLAG_UPDATE_CURRENT refreshes the extras of any
            // existing one.
            val continuePendingIntent = PendingIntent.getBroadcast(
                context, 0, continueIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val dismissIntent = Intent(context, AlarmActionsReceiver::class.java)
            dismissIntent.action =
                if (ActivityType.WORK == type) "wr-action-work-deny"
                else "wr-action-break-deny"
            val dismissPendingIntent = PendingIntent.getBroadcast(
                context, 0, dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val finishIntent = Intent(context, AlarmActionsReceiver::class.java)
            finishIntent.action =
                if (ActivityType.WORK == type) "wr-action-work-finish"
                else "wr-action-break-finish"
            val finishPendingIntent = PendingIntent.getBroadcast(
                context, 0, finishIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val dismissText =
                if (ActivityType.WORK == type) context.getString(R.string.work_end_alarm_dialog_deny)
                else context.getString(R.string.break_end_alarm_dialog_deny)

            val showActivityIntent = Intent(context, MainActivity::class.java)
            val showActivityPendingIntent: PendingIntent
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(showActivityIntent)
            // The parent stack added above makes Back, from the MainActivity opened by tapping the
            // notification, follow the declared parent chain.
            showActivityPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(showActivityPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(text)
                .addAction(
                    0, context.getString(R.string.break_end_alarm_dialog_stop),
                    finishPendingIntent
                )
                .addAction(0, dismissText, dismissPendingIntent)
                .addAction(
                    0, context.getString(R.string.ok),
                    continuePendingIntent
                )
            // Before Android O there are no channels, so priority, vibration and sound must be set
            // on the builder itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                if (finalSettings != null && !finalSettings.isDefaultVibrate) {
                    // A pattern holding only a zero delay turns vibration off instead of using the
                    // default.
                    builder.setVibrate(longArrayOf(0))
                } else {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE)
                }
                if (finalSettings == null || !finalSettings.isCustomSound) {
                    builder.setSound(sound)
                }
            }
            val notification = builder.build()
            // With no settings row the alarm is insistent, so its sound repeats; the builder's flags
            // (auto-cancel) stay.
            if (finalSettings == null || finalSettings.isInsistent) {
                notification.flags = notification.flags or Notification.FLAG_INSISTENT
            }
            return notification
        }
    }

    fun cancelNotification() {
        // This has the same component, no action and the same request code as scheduleAlarm, so it
        // matches and cancels whichever work or break alarm is pending.
        val intent = Intent(context, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, 13087,
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        Log.i("NotificationService", "cancel notification")
    }


    fun prepareIntents() {
        // Each intent carries its prebuilt Notification as an extra. Calling this again overwrites
        // both extras with notifications built from the current settings.
        workIntent.putExtra("notification-id", 7020)
        workIntent.putExtra(
            "param_notification",
            buildNotification(context.getString(R.string.work_end_notification_message), ActivityType.WORK)
        )
        breakIntent.putExtra("notification-id", 7019)
        breakIntent.putExtra(
            "param_notification",
            buildNotification(context.getString(R.string.break_end_notification_message), ActivityType.BREAK)
        )
    }

    fun scheduleAlarm(
        plannedTime: Int, activityType: ActivityType
    ) {
        // Work and break use the same request code, 13087, and equal intents. Scheduling either
        // one therefore replaces any alarm already pending, and FLAG_UPDATE_CURRENT swaps in the
        // new extras.
        val intent = if (activityType == ActivityType.WORK) workIntent else breakIntent
        val pendingIntent = PendingIntent.getBroadcast(
            context, 13087,
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // plannedTime is a delay in milliseconds from now. For example, 1,500,000 fires 25 minutes
        // later. Being an Int, it caps the delay at about 24.8 days.
        val triggerTime = System.currentTimeMillis() + plannedTime
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even in Doze and
        // wakes the device.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
    }

    companion object {
        @Volatile
        private var instance: AlarmNotifier? = null
        /**
         * Synchronized, so only one instance is built. The context from the first call is kept,
         * and later contexts are ignored.
         */
        @JvmStatic @Synchronized fun getInstance(context: Context): AlarmNotifier {
            if (instance == null) {
                instance = AlarmNotifier(context)
            }
            return instance!!
        }
    }
}
