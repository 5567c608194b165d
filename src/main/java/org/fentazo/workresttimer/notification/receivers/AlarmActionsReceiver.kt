/*
 * Carries taps on the alarm notification's buttons back into the app. onReceive matches six action
 * strings and rebroadcasts each as one generic intent that holds the original action name. The
 * forward is sent with MainActivity.TIMER_BROADCAST_PERMISSION, so only receivers that hold that
 * permission get it, and any other action sends nothing.
 */
package org.fentazo.workresttimer.notification.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.fentazo.workresttimer.MainActivity

/**
 * Receives the alarm notification's buttons (AlarmNotifier: wr-action-{work,break}-{accept,deny,
 * finish}) and re-sends each on "wr-alarm-action-intent" with its action name in
 * "wr-action-notification-type", for MainActivity to handle. Unknown actions are ignored.
 */
class AlarmActionsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (val action = intent.action) {
            "wr-action-work-accept", "wr-action-work-deny", "wr-action-work-finish",
            "wr-action-break-accept", "wr-action-break-deny", "wr-action-break-finish" -> {
                // One shared action for all six buttons; receivers tell the buttons apart only by
                // the extra.
                val forwardIntent = Intent("wr-alarm-action-intent")
                forwardIntent.putExtra("wr-action-notification-type", action)
                context.sendBroadcast(forwardIntent, MainActivity.TIMER_BROADCAST_PERMISSION)
            }
        }
    }
}
