/*
 * Lets the user pick an optional date range in a dialog and returns it to the caller. Two buttons
 * in the custom layout open date pickers. A start pick is moved to the start of its day and an end
 * pick to 23:59:59, and each picker is bounded by the other date so the start cannot follow the
 * end. Button labels are refreshed after each pick, and show() connects OK and reset to the
 * caller's callback.
 */
package app.ui.activityedit

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import app.logging.Logger
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.datetime.datePicker
import com.google.android.material.button.MaterialButton
import org.fentazo.workresttimer.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateFilterDialog(
    private val context: Context,
    var startDate: Calendar? = null,
    var endDate: Calendar? = null,
    datePattern: String = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyyyy"),
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(datePattern, Locale.getDefault())
) {
    /**
     * Built in the constructor with placeholder button actions; show() registers the click
     * handlers that call onResult.
     */
    private val dialog = MaterialDialog(context).apply {
        title(R.string.activity_menu_filter)
        customView(R.layout.activity_filter_view, scrollable = true, horizontalPadding = true)
        negativeButton(R.string.activity_filter_dialog_reset_filter) { }
        positiveButton(R.string.ok)

        val endDateTitle: TextView = findViewById(R.id.activity_edit_end_date_title)

        fromDateButton = findViewById(R.id.activity_filter_from_date_button)
        updateFromDateButton()
        fromDateButton.setOnClickListener { view -> onFromDateClick(view)}

        toDateButton = findViewById(R.id.activity_filter_to_date_button)
        updateToDateButton()
        toDateButton.setOnClickListener { view -> onToDateClick(view) }
    }

    /**
     * lateinit properties have no initializer, so the values assigned inside the dialog's apply
     * block above are not overwritten later in construction.
     */
    private lateinit var fromDateButton: MaterialButton
    private lateinit var toDateButton: MaterialButton

    private fun onFromDateClick(view: View) {
        val datePickerDialog = MaterialDialog(context)
        // maxDate = endDate keeps the start on or before the chosen end, and a null end leaves the
        // picker unbounded.
        datePickerDialog.datePicker(maxDate = endDate) { _, datetime ->
            datetime[Calendar.HOUR_OF_DAY] = 0
            // Clearing the time makes the range start at midnight, so 5 March 14:30 becomes 5
            // March 00:00:00.000.
            datetime[Calendar.MINUTE] = 0
            datetime[Calendar.SECOND] = 0
            datetime[Calendar.MILLISECOND] = 0
            startDate = datetime

            updateFromDateButton()
        }
        datePickerDialog.show()
    }

    private fun onToDateClick(view: View) {
        val endDateDialog = MaterialDialog(context)
        // minDate = startDate keeps the end on or after the start.
        endDateDialog.datePicker(minDate = startDate) { _, datetime ->
            datetime[Calendar.HOUR_OF_DAY] = 23
            // Setting 23:59:59 makes the end include the whole chosen day.
            datetime[Calendar.MINUTE] = 59
            datetime[Calendar.SECOND] = 59
            endDate = datetime

            updateToDateButton()
        }
        endDateDialog.show()
    }

    private fun updateFromDateButton() {
        // A null date shows the "select date" text; otherwise the date is formatted with the
        // locale pattern.
        if (startDate == null) {
            fromDateButton.text = context.resources.getString(R.string.select_date)
        } else {
            fromDateButton.text = dateFormat.format(startDate!!.time)
        }
    }

    private fun updateToDateButton() {
        if (endDate == null) {
            toDateButton.text = context.resources.getString(R.string.select_date)
        } else {
            toDateButton.text = dateFormat.format(endDate!!.time)
        }
    }

    /**
     * OK returns the current range, and either end may be null. Reset returns (null, null)
     * whatever was picked, and the stored dates are left unchanged.
     */
    fun show(onResult: ((tsStart: Calendar?, tsEnd: Calendar?) -> Unit)? = null): DateFilterDialog {
        dialog.positiveButton(click = {
            Logger.debug("FILTER", "from: $startDate")
            Logger.debug("FILTER", "to: $endDate")
            onResult?.invoke(startDate, endDate)
        })
        dialog.negativeButton(click = {
            onResult?.invoke(null, null)
        })
        dialog.show()

        return this
    }
}
