/*
 * Callback for a date-time picker dialog. Inside one Realm transaction it saves the chosen
 * reminder time, stamps a new modified date, marks the settings dirty, updates the preference
 * summary and reschedules the reminder.
 */
package org.fentazo.workresttimer.fragments

import androidx.preference.Preference
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Calendar
import java.util.Date

internal class ReminderTimeAction(
    private val fragment: SettingsFragment,
    private val preference: Preference,
) : (MaterialDialog, Calendar) -> kotlin.Unit {
    override fun invoke(dialog: MaterialDialog, datetime: Calendar) {
        // the settings are changed inside a Realm transaction
        fragment.realm.executeTransaction {
            fragment.settings.apply {
                reminderTime = datetime.time
                lastModifiedDate = Date()
                isDirty = true
            }
            preference.setSummary(fragment.dateTimeFormat.format(datetime.time))

            fragment.reminderService.apply {
                // The reminder is cancelled before it is scheduled again, so scheduling follows
                // the newly saved time.
                cancelReminder()
                scheduleReminder()
            }
        }
    }
}
