package org.fentazo.workresttimer.notification.receivers

import android.content.Context
import android.content.Intent
import org.fentazo.workresttimer.MainActivity
import java.util.TimerTask

class AlarmTimerTask(private val notifyId: Int, private val context: Context) : TimerTask() {

    /**
     * Runs on the main thread (AlarmReceiver posts it). The id tells listeners which notification the
     * alarm was for.
     */
    override fun run() {
        val intent = Intent("wr-alarm-intent")
        intent.putExtra("notification-id", notifyId)
        context.sendBroadcast(intent, MainActivity.TIMER_BROADCAST_PERMISSION)
    }

}
