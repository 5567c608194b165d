/*
 * Posts the notification carried in the broadcast intent, and what else it does depends on the
 * stored Settings row. When notifications are enabled, it posts the notification and later sends
 * the alarm broadcast. When they are disabled, it clears all of this app's notifications before
 * posting. If no Settings row exists, the broadcast is ignored.
 */
package org.fentazo.workresttimer.notification.receivers

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.realm.Realm
import org.fentazo.workresttimer.settings.Settings

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // use closes the Realm instance even if posting throws, so the Settings object is read
        // only inside this block.
        Realm.getDefaultInstance().use { realm ->
            val setting = realm.where(Settings::class.java).findFirst()
            if (setting != null) {
                val notification = intent.getParcelableExtra<Notification>("param_notification")
                // When the sender leaves out "notification-id", 7020 is used, so all such alarms
                // replace one another's notification.
                val notifyId = intent.getIntExtra("notification-id", 7020)
                if (setting.isNotificationEnabled()) {
                    notificationManager.notify(notifyId, notification)
                    // Three seconds after posting, a "wr-alarm-intent" broadcast with the same id
                    // follows, from the main thread; the receiver stays active until it is sent.
                    val pending: PendingResult? = goAsync()
                    Handler(Looper.getMainLooper()).postDelayed({
                        AlarmTimerTask(notifyId, context).run()
                        pending?.finish()
                    }, 3000)
                } else {
                    // cancelAll removes every notification this app has posted, so the new one is
                    // left showing on its own.
                    notificationManager.cancelAll()
                    notificationManager.notify(notifyId, notification)
                }
            }
        }
    }

}
