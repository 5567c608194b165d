/*
 * Relays the notification action buttons to the app. Each of the three actions (stop, pause,
 * resume) is re-sent as a "wr-notification-action-intent" broadcast with the action name in the
 * "wr-action-notification-type" extra. Only receivers holding
 * MainActivity.TIMER_BROADCAST_PERMISSION get it. Any other action is ignored.
 */
package org.fentazo.workresttimer.notification.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.fentazo.workresttimer.MainActivity

class TimerNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The extra carries the same string as the incoming action, so listeners compare it
        // against these three names.
        when (intent.action) {
            "wr-action-stop" -> {
                val forwardIntent = Intent("wr-notification-action-intent")
                forwardIntent.putExtra("wr-action-notification-type", "wr-action-stop")
                context.sendBroadcast(forwardIntent, MainActivity.TIMER_BROADCAST_PERMISSION)
            }
            "wr-action-pause" -> {
                val forwardIntent = Intent("wr-notification-action-intent")
                forwardIntent.putExtra("wr-action-notification-type", "wr-action-pause")
                context.sendBroadcast(forwardIntent, MainActivity.TIMER_BROADCAST_PERMISSION)
            }
            "wr-action-resume" -> {
                val forwardIntent = Intent("wr-notification-action-intent")
                forwardIntent.putExtra("wr-action-notification-type", "wr-action-resume")
                context.sendBroadcast(forwardIntent, MainActivity.TIMER_BROADCAST_PERMISSION)
            }
        }
    }
}
