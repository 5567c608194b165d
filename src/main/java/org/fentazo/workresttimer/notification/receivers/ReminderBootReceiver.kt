/*
 * Every broadcast that reaches onReceive ends in scheduleReminder on the ReminderScheduler
 * instance. Only the reminder action also posts the notification, and it does so before
 * rescheduling, so the boot broadcast or any other action just sets the alarm again without
 * showing anything.
 */
package org.fentazo.workresttimer.notification.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notification.ReminderScheduler

/**
 * Enabled by ReminderScheduler only while the daily reminder is on. The reminder alarm (action
 * "org.example.action.reminder") posts the reminder and sets the next day's alarm, since each
 * alarm fires once; after a reboot, which clears all alarms, the alarm is set again.
 */
class ReminderBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "org.example.action.reminder") {
            ReminderScheduler.showReminderNotification(context)
        }
        ReminderScheduler.getInstance(context).scheduleReminder()
    }
}
