/*
 * Callback for a multi-choice dialog. Inside a Realm transaction it stores the selected reminder
 * days as a sorted, comma-separated list of 1-based numbers, marks the settings dirty and shows
 * short day names in the preference summary.
 */
package org.fentazo.workresttimer.fragments

import androidx.preference.Preference
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Date

internal class WeekDaysAction(
    private val fragment: SettingsFragment,
    private val preference: Preference,
) :
    (MaterialDialog, IntArray, List<CharSequence>) -> kotlin.Unit {
    override fun invoke(
        dialog: MaterialDialog,
        which: IntArray,
        items: List<CharSequence>,
    ) {
        // the settings are changed inside a Realm transaction
        fragment.realm.executeTransaction {
            // selected indices are zero-based, stored week days start at 1
            val weekDays = which.map { it + 1 }.sorted()
            // Example: selected indices [4, 0, 2] become [1, 3, 5], stored as "1,3,5"; an empty
            // selection stores an empty string.
            val days = weekDays.joinToString(separator = ",")

            fragment.settings.apply {
                reminderDays = days
                lastModifiedDate = Date()
                isDirty = true
            }
            // The summary uses the same sorted day numbers, so it lists names in stored order.
            preference.setSummary(fragment.getShortDisplayNamesFromWeekDays(weekDays).joinToString(separator = DAY_OF_WEEK_DISPLAY_SEPARATOR))
        }
    }
}
