/*
 * Places a time picker in a DialogBuilder's dialog and passes the builder back with the chosen
 * time, so the callback can still reach the dialog.
 */
package app.dialog.time

import app.dialog.DialogBuilder
import com.afollestad.materialdialogs.datetime.timePicker
import java.util.Calendar

/**
 * A time picker in the dialog, opened at [currentTime]; [callback] gets the picked time when the
 * positive button is pressed.
 */
fun DialogBuilder.timePicker(currentTime: Calendar, callback: (DialogBuilder, Calendar) -> Unit) {
    dialog.timePicker(currentTime = currentTime) { _, time -> callback(this, time) }
}
