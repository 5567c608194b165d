/*
 * Builds a Material dialog that creates a new Activity record in Realm or edits an existing one.
 * Its category, type, start and end buttons open pickers, and each picker writes its choice back
 * into a private field and onto the button's label. After each date pick, validateDates enables or
 * disables the OK button. show attaches the OK handler, which looks up the chosen category, writes
 * every field in one Realm transaction through saveActivity, and then passes the activity to the
 * caller. The property initializers depend on their declaration order, because the view lookups
 * need editDialog to exist first.
 */
package app.ui.activityedit

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.datetime.dateTimePicker
import com.afollestad.materialdialogs.list.listItems

import app.activities.ActivityDescriptions

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.category.Category

/**
 * A null activity means create mode. datePattern defaults to the locale's best day, month, year,
 * hour and minute layout, and every button label is formatted with it.
 */
public class ActivityEditDialog(private val context: Context, public var activity: Activity? = null, datePattern: String = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy hh:mm")) {
    private val dateFormat = SimpleDateFormat(datePattern, Locale.getDefault())
    private val editDialog = MaterialDialog(context).apply {
        // The title is fixed at construction, so changing activity later does not retitle the
        // dialog.
        title(if (null == activity) R.string.activity_create_dialog_title else R.string.activity_edit_dialog_title)

        customView(R.layout.activity_edit_view, scrollable = true, horizontalPadding = true)
        negativeButton(R.string.dialog_cancel)
        positiveButton(R.string.ok)
    }

    public fun show(onSaved: ((saved: Activity?) -> Unit)?): ActivityEditDialog {
        // The save logic is attached here rather than in the constructor, so onSaved can be
        // supplied per call.
        editDialog.positiveButton(null) {
            // use closes the Realm instance after the transaction. If no Category matches
            // categoryId, category is null and saveActivity sets a null category.
            Realm.getDefaultInstance().use { editRealm ->
                val category = editRealm.where(Category::class.java).equalTo("id", categoryId).findFirst()
                editRealm.executeTransaction { saveActivity(category = category, realm = it) }
            }
            // In create mode, this is the object that saveActivity just created.
            onSaved?.invoke(activity)
        }

        editDialog.show()
        return this
    }

    private val isNewActivity get() = null == activity

    private val isEditingActivity get() = null != activity

    /**
     * findViewById only works because editDialog, declared above, has already inflated the custom
     * view.
     */
    private val endDateTitle: TextView = editDialog.findViewById<TextView>(R.id.activity_edit_end_date_title)
    private val categoryButton: MaterialButton = editDialog.findViewById<MaterialButton>(R.id.activity_edit_category_button).apply {
        // A new activity shows the work label, and categoryId below defaults to "default-work" to
        // match it.
        text = if (isEditingActivity) activity!!.category?.name else context.resources.getString(R.string.circle_root_category_type_description_work)
    }
    private var categoryId = if (isEditingActivity) activity!!.category?.id else "default-work"

    private val typeButton: MaterialButton = editDialog.findViewById<MaterialButton>(R.id.activity_edit_type_button).apply {
        text = if (isEditingActivity) ActivityDescriptions.getActivityTypeDescription(activity!!) else context.resources.getString(R.string.circle_root_category_type_description_work)
    }
    /**
     * The type is kept as the enum's string form, which is how saveActivity stores it.
     */
    private var type = if (isEditingActivity) activity!!.type else ActivityType.WORK.toString()

    private var startDate: Date = Date()
    private val startDateButton: MaterialButton = editDialog.findViewById<MaterialButton>(R.id.activity_edit_start_date_button).apply {
        // startDate stays at the current time unless an edited activity has an actualStart.
        if (isEditingActivity && activity?.actualStart != null) startDate = activity!!.actualStart
        text = dateFormat.format(startDate)
    }

    /**
     * This runs after startDate is set, but the new-activity branch reads the clock on its own.
     */
    private var endDate: Date = if (isEditingActivity) calculateEndDateFromExisingActivity(activity!!) else calculateEndDateForNewActivity()
    private val endDateButton: MaterialButton = editDialog.findViewById<MaterialButton>(R.id.activity_edit_end_date_button).apply { text = dateFormat.format(endDate) }

    /**
     * The init block runs after all the property initializers above it, so every button already
     * exists.
     */
    init {
        categoryButton.setOnClickListener { showCategoryPicker(it) }
        typeButton.setOnClickListener { showTypePicker(it) }
        startDateButton.setOnClickListener { showStartDatePicker(it) }
        endDateButton.setOnClickListener { showEndDatePicker(it) }
    }

    private fun calculateEndDateFromExisingActivity(activity: Activity): Date {
        // actualStart plus completionDuration in milliseconds; for example, 10:00:00 plus
        // 1,800,000 gives 10:30:00.
        val endDateTime = activity.actualStart.time + activity.completionDuration
        val endDate = Calendar.getInstance()
        endDate.timeInMillis = endDateTime
        return endDate.time
    }

    private fun calculateEndDateForNewActivity(): Date {
        val endDate = Calendar.getInstance()
        // The default span is 1500 seconds, so a new activity opened at 09:00 ends at 09:25.
        endDate.add(Calendar.SECOND, 1500)
        return endDate.time
    }

    private fun showEndDatePicker(v: View) {
        val dateTimeDialog = MaterialDialog(context)
        val initialDate = Calendar.getInstance()
        initialDate.time = endDate
        dateTimeDialog.dateTimePicker(minDateTime = null, currentDateTime = initialDate) { _, dateTime ->
            dateTime.set(Calendar.SECOND, 0)
            dateTime.set(Calendar.MILLISECOND, 0)
            endDateButton.text = dateFormat.format(dateTime.timeInMillis)
            endDate = dateTime.time
            validateDates()
        }

        dateTimeDialog.show()
    }

    private fun showCategoryPicker(v: View) {
        CategoryPickerDialog(context).show { _, text, id ->
            categoryButton.text = text
            // The picker's id is stored as a string and resolved to a Category only when saving.
            categoryId = id.toString()
        }
    }

    private fun showTypePicker(v: View) {
        val typePickerDialog = MaterialDialog(context).apply {
            title(R.string.activity_type)
        }

        val options = mutableListOf<String>().apply {
            add(typePickerDialog.context.resources.getString(R.string.circle_root_category_type_description_work))
            add(typePickerDialog.context.resources.getString(R.string.circle_root_category_type_description_rest))
        }
        // These entries line up with options by index: 0 maps to WORK and 1 maps to BREAK.
        val typeValues = listOf(ActivityType.WORK.toString(), ActivityType.BREAK.toString())

        typePickerDialog.listItems(items = options) { _, index, text ->
            typeButton.text = text
            type = typeValues[index]
        }

        typePickerDialog.show()
    }

    private fun showStartDatePicker(v: View) {
        val dateTimeDialog = MaterialDialog(context)
        val initialDate = Calendar.getInstance()
        initialDate.time = startDate

        dateTimeDialog.dateTimePicker(minDateTime = null, currentDateTime = initialDate) { _, dateTime ->
            dateTime.set(Calendar.SECOND, 0)
            dateTime.set(Calendar.MILLISECOND, 0)
            // This is the same flow as the end picker, but it writes startDate and reruns the same
            // check.
            startDateButton.text = dateFormat.format(dateTime.timeInMillis)
            startDate = dateTime.time
            validateDates()
        }

        dateTimeDialog.show()
    }

    private fun validateDates() {
        // before is strict, so equal start and end times pass and save a zero duration.
        if (endDate.before(startDate)) showDateError() else clearDateError()
    }

    private fun showDateError() {
        // OK stays disabled until a later pick makes the dates valid, and clearDateError turns it
        // back on.
        editDialog.getActionButton(WhichButton.POSITIVE).setEnabled(false)
        val endTitle = context.resources.getString(R.string.activity_dialog_end_title)
        val endError = context.resources.getString(R.string.activity_dialog_end_error_hint)
        val endTitleStr = "$endTitle <p><font color=\"red\">$endError</font>"
        // The flags overload of fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        val endText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(endTitleStr, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(endTitleStr)
        }
        endDateTitle.setText(endText)
    }

    private fun clearDateError() {
        editDialog.getActionButton(WhichButton.POSITIVE).setEnabled(true)
        endDateTitle.setText(context.resources.getString(R.string.activity_dialog_end_title))
    }

    private fun saveActivity(category: Category?, realm: Realm) {
        if (isNewActivity) {
            // A new record gets a random UUID string as its primary key and starts in the COMPLETE
            // state.
            activity = realm.createObject(Activity::class.java, UUID.randomUUID().toString())
            activity?.setState(ActivityState.COMPLETE.toString())
        }
        activity?.setCategory(category)
        activity?.setType(type)
        // The start date is written both as the actual start and as the last timer start.
        activity?.setActualStart(startDate)
        activity?.setLastTimerStartDate(startDate)
        // The modification date, the dirty flag and the manual flag are set on every save, whether
        // the activity is new or edited.
        activity?.setLastModifiedDate(Date())
        activity?.setDirty(true)
        // The span is in milliseconds; for example, 09:00 to 09:25 gives 1,500,000, and the same
        // value goes into all three duration fields.
        val duration = (endDate.time - startDate.time).toInt()
        activity?.setCompletionDuration(duration)
        activity?.setDuration(duration)
        activity?.setDefaultDuration(duration)
        // plannedEnd takes the chosen end date directly, so it matches start plus duration.
        activity?.setPlannedEnd(endDate)
        activity?.setManuallyModified(true)
    }
}
