/*
 * Keeps the ongoing timer notification in step with the end-of-timer alarm and the stored current
 * activity. Each public timer method follows the same order: it posts or clears the notification
 * under one fixed id, schedules or cancels through AlarmNotifier, and then records the change in
 * CurrentActivityService. The stop, pause and resume buttons all send broadcasts to
 * TimerNotificationReceiver and differ only in their action strings. One lazily created instance
 * keeps the first caller's context together with the NotificationManager and AlarmNotifier.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.notification.receivers.TimerNotificationReceiver
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.CurrentActivityService

class TimerNotifier private constructor(
    val context: Context,
    private val notificationManager: NotificationManager = context.getSystemService(
        Context.NOTIFICATION_SERVICE
    ) as NotificationManager,
    private val alarmNotifier: AlarmNotifier = AlarmNotifier.getInstance(context),
) {

    companion object {

        @Volatile
        private var instance: TimerNotifier? = null

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): TimerNotifier {
            // Only the first call constructs the notifier, so the context passed then is kept for
            // good.
            if (instance == null) {
                instance = TimerNotifier(context)
            }
            return instance!!
        }
    }

    /**
     * Builds a back stack from the parent activities declared for cls, so Back from the opened
     * screen returns up that stack. CLEAR_TOP with SINGLE_TOP reuses an existing instance of cls
     * instead of stacking a new one.
     */
    private fun <T> createPendingIntent(context: Context, cls: Class<T>): PendingIntent {
        return TaskStackBuilder.create(context)
            .addParentStack(cls)
            .addNextIntent(Intent(context, cls).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun showTimerNotification(timeLeft: Int, type: ActivityType) {

        val stopTimerIntent = Intent(context, TimerNotificationReceiver::class.java)
        stopTimerIntent.action = "wr-action-stop"

        // Stop and pause share request code 0 but have different actions, so they stay two
        // separate PendingIntents. With the same action, FLAG_UPDATE_CURRENT would merge them into
        // one.
        val pendingStopIntent = PendingIntent.getBroadcast(
            context, 0, stopTimerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val pauseTimerIntent = Intent(context, TimerNotificationReceiver::class.java)
        pauseTimerIntent.action = "wr-action-pause"

        val pendingPauseIntent = PendingIntent.getBroadcast(
            context, 0, pauseTimerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // timeLeft is added to epoch milliseconds, so it is read as milliseconds. Example: 300000
        // at 14:30 gives an end time of 14:35, shown in the device's short time format.
        val endMillis = System.currentTimeMillis() + timeLeft
        val timeFormatter = SimpleDateFormat.getTimeInstance(DateFormat.SHORT)

        val title: String

        if (ActivityType.WORK == type) {
            title = context.getString(R.string.notification_action_work_timer_run_title)
        } else {
            title = context.getString(R.string.notification_action_break_timer_run_title)
        }
        val endTime = timeFormatter.format(Date(endMillis))
        val content = context.getString(R.string.notification_action_timer_run_content, endTime)

        val builder = NotificationCompat.Builder(context, "wr_timer_info_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(createPendingIntent(context, MainActivity::class.java))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentTitle(title)
            .setContentText(content)
            .addAction(R.drawable.ic_stop, context.getString(R.string.notification_action_stop), pendingStopIntent)
            .addAction(R.drawable.ic_baseline_pause_24, context.getString(R.string.notification_action_pause), pendingPauseIntent)

        // pauseTimer uses the same id, so the running and paused forms replace each other in a
        // single ongoing notification.
        notificationManager.notify(13090, builder.build())
    }

    fun cancelNotifications() {
        // cancelAll removes every notification this app has posted, not only the timer one, so a
        // reminder that is still showing is cleared too.
        notificationManager.cancelAll()
    }

    /**
     * decrementTimer, incrementTimer, resumeTimer and startTimer differ only in their
     * CurrentActivityService call. Each reposts the notification with an end time computed from
     * timeLeft and schedules the alarm from the same value.
     */
    fun decrementTimer(timeLeft: Int, activityType: ActivityType) {
        showTimerNotification(timeLeft, activityType)
        alarmNotifier.scheduleAlarm(timeLeft, activityType)
        CurrentActivityService.resumeCurrentMinusMinute(timeLeft)
    }

    /**
     * Replaces the running notification with a paused one that shows no end time and offers stop
     * and resume. It then calls alarmNotifier.cancelNotification and stores timeLeft as the paused
     * remainder.
     */
    fun pauseTimer(timeLeft: Int, activityType: ActivityType) {

        val resumeTimerIntent = Intent(context, TimerNotificationReceiver::class.java)
        resumeTimerIntent.action = "wr-action-resume"

        // This shares request code 0 with the stop and pause intents and stays distinct from them
        // only through its action string.
        val pendingResumeIntent = PendingIntent.getBroadcast(
            context, 0, resumeTimerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val stopTimerIntent = Intent(context, TimerNotificationReceiver::class.java)
        stopTimerIntent.action = "wr-action-stop"

        val pendingStopIntent = PendingIntent.getBroadcast(
            context, 0, stopTimerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val title = if (ActivityType.WORK == activityType) {
            context.getString(R.string.notification_action_work_timer_pause_title)
        } else {
            context.getString(R.string.notification_action_break_timer_pause_title)
        }

        val content = context.getString(R.string.notification_action_timer_pause_content)

        val builder = NotificationCompat.Builder(context, "wr_timer_info_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(createPendingIntent(context, MainActivity::class.java))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentTitle(title)
            .setContentText(content)
            .addAction(R.drawable.ic_stop, context.getString(R.string.notification_action_stop), pendingStopIntent)
            .addAction(R.drawable.ic_baseline_play_arrow_24, context.getString(R.string.notification_action_resume), pendingResumeIntent)

        notificationManager.notify(13090, builder.build())
        alarmNotifier.cancelNotification()
        CurrentActivityService.pauseCurrent(timeLeft)
    }

    fun incrementTimer(timeLeft: Int, activityType: ActivityType) {
        showTimerNotification(timeLeft, activityType)
        alarmNotifier.scheduleAlarm(timeLeft, activityType)
        CurrentActivityService.resumeCurrentPlusMinute(timeLeft)
    }

    fun resumeTimer(timeLeft: Int, activityType: ActivityType) {
        showTimerNotification(timeLeft, activityType)
        alarmNotifier.scheduleAlarm(timeLeft, activityType)
        CurrentActivityService.resumeCurrent(timeLeft)
    }

    fun startTimer(timeLeft: Int, activityType: ActivityType) {
        showTimerNotification(timeLeft, activityType)
        alarmNotifier.scheduleAlarm(timeLeft, activityType)
        CurrentActivityService.startCurrent(timeLeft, activityType)
    }

    /**
     * Clears the alarm notifier's notification and all of this app's notifications before
     * recording the stop. timeLeft is only passed on to CurrentActivityService.
     */
    fun stopTimer(timeLeft: Int) {
        alarmNotifier.cancelNotification()
        cancelNotifications()
        CurrentActivityService.stopCurrent(timeLeft)
    }
}
