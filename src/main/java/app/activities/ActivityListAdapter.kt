/*
 * Feeds a RecyclerView with a mixed list of date header rows (view type 0) and activity rows,
 * showing each activity's category name, start and end times, duration, category colour and a work
 * or break icon. A tap opens an edit dialog, while a long press starts multi-select:
 * selectedItems, keyed by adapter position, is shared by binding, toggling and the contextual
 * action bar. Confirming Delete passes the selected activities to deleteFinishedActivity, drops
 * their rows from items and finishes the mode, whose teardown clears the selection and refreshes
 * the list. Realm change listeners on the initial rows also trigger full refreshes.
 */
package app.activities

import android.content.Context
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.ThemeHelper
import app.ui.activityedit.ActivityEditDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.RealmChangeListener
import io.realm.RealmModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.deleteFinishedActivity
import org.fentazo.workresttimer.objects.category.CategoryDataResolver
import app.rows.ActivityRow
import app.rows.HeaderRow
import app.rows.ListRow
import app.time.TimeFormatter

/**
 * The time format follows the device's 12 or 24 hour setting, the day format is added to end times
 * that fall on a later day, and the header format shows weekday, day and year; all use the default
 * locale as of construction.
 */
class ActivityListAdapter(
        val context: Context,
        var items: MutableList<ListRow>,
        private val dateTimeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(context),
        private val dateDayExtendFormat: SimpleDateFormat = SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM d"),
                Locale.getDefault()),
        private val dateHeaderFormat: SimpleDateFormat = SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, MMM d, ''yy"),
                Locale.getDefault()),
        private val selectedItems: SparseBooleanArray = SparseBooleanArray(),
        private val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the row toggled last, or -1 for none; updateSelectionBackground resets it to -1
     * once that row is rebound.
     */
    private var lastClickedPosition: Int = -1
    /**
     * Non-null only while the contextual action bar is showing; onDestroyActionMode sets it back
     * to null so the next toggle starts a new mode.
     */
    private var actionMode: ActionMode? = null

    /**
     * Only rows present at construction get a listener, and each change rebinds every row through
     * onDataChanged.
     */
    init {
        // Refresh the list whenever one of the shown activities changes
        for (item in items) {
            if (item is ActivityRow) {
                item.activity.addChangeListener(RealmChangeListener<RealmModel> { onDataChanged(it) })
            }
        }
    }

    private val actionModeCallback: SelectionCallbackBase = object : SelectionCallbackBase() {
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning false tells the action mode that the menu was not changed, so invalidate()
            // after a count update keeps the inflated menu as it is.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // Runs for every end of the mode, whether dismissed by the user, by the last
            // deselection or after a delete, so the selection highlight is always cleared with it.
            clearSelection()
            actionMode = null
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val inflater: MenuInflater? = mode?.menuInflater
            inflater?.inflate(R.menu.menu_activities_selected, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item!!.itemId) {
                R.id.delete_activities -> {
                    // Nothing is deleted until the user confirms; cancelling leaves the selection
                    // and the action mode in place.
                    MaterialDialog(context)
                            .title(R.string.activity_delete_dialog_title)
                            .message(R.string.activity_delete_dialog_content)
                            .positiveButton(R.string.dialog_ok) {
                                val activities = ArrayList<Activity>()
                                val itemsToRemove = mutableListOf<ListRow>()
                                // Positions are collected first and rows are then removed by
                                // object, because removing by index inside the loop would shift
                                // later positions: with 2 and 5 selected, removing 2 first would
                                // move the old row 5 to 4.
                                for (idx in 0 until selectedItems.size()) {
                                    val position = selectedItems.keyAt(idx)
                                    val isSelected = selectedItems.valueAt(idx)
                                    // Only activity rows can be long pressed, and the view type
                                    // check keeps the cast below from running on a header.
                                    if (getItemViewType(position) == 1) {
                                        val item = items[position] as ActivityRow
                                        activities.add(item.activity)
                                        itemsToRemove.add(item)
                                    }
                                }
                                logSelectContent("delete_activity", "delete_activity", "activity")
                                deleteFinishedActivity(activities)
                                items.removeAll(itemsToRemove)
                                // Finishing the mode calls onDestroyActionMode, whose
                                // clearSelection issues the notifyDataSetChanged that redraws the
                                // list without the removed rows.
                                mode?.finish()
                            }
                            .negativeButton(R.string.dialog_cancel)
                            .show()
                    // Returns true at once because the dialog is shown asynchronously; the delete
                    // itself happens later in the positive button callback.
                    return true
                }
                else -> return false
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Ids follow the position, so a row's id changes when earlier rows are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Type 0 is a header; any other type is bound as an activity row.
        if (getItemViewType(position) == 0) {
            val headerViewHolder: HeaderViewHolder = viewHolder as HeaderViewHolder
            val item = items[position] as HeaderRow

            val headerDate = dateHeaderFormat.format(item.date.instance())
            headerViewHolder.titleView.text = headerDate

        } else {
            val itemViewHolder: ItemViewHolder = viewHolder as ItemViewHolder

            // The activated state mirrors the selection so the layout can style selected rows.
            itemViewHolder.view.isActivated = (selectedItems[position, false])

            val activity: Activity = (items[position] as ActivityRow).activity

            itemViewHolder.categoryName.text = CategoryDataResolver.getName(activity.category)

            val (startTimeText, endTimeText) = formatActivityTimes(activity)
            itemViewHolder.timeStart.text = startTimeText
            itemViewHolder.timeEnd.text = endTimeText

            // completionDuration is in milliseconds, the same unit added to the start time in
            // formatActivityTimes.
            itemViewHolder.duration.text = TimeFormatter.format(App.getContext(), activity.completionDuration)
            itemViewHolder.colorBar.setBackgroundColor(ThemeHelper.parseColor(activity.category.color))
            bindTypeIcon(itemViewHolder.typeIcon, activity)

            // The listeners capture the position at bind time; the full refreshes after deletes
            // and edits rebind them with current positions.
            itemViewHolder.view.setOnClickListener {
                onItemClick(position, activity, it)
            }

            itemViewHolder.view.setOnLongClickListener {
                onItemLongClick(position, it)
            }

            updateSelectionBackground(itemViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must match the view types used in onBindViewHolder: 0 gets the header layout, everything
        // else the activity item layout.
        return if (viewType == 0) {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_activity_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_activity_item, parent, false)
            ItemViewHolder(view)
        }
    }

    /**
     * The sender is ignored; any change to any watched activity redraws all rows.
     */
    private fun onDataChanged(dataSender: Any) {
        notifyDataSetChanged()
    }

    private fun onItemClick(position: Int, activity: Activity, v: View) {
        // While any row is selected, taps extend or shrink the selection instead of opening the
        // editor.
        if (selectedItems.size() > 0) {
            toggleSelection(position)
            return
        }

        logSelectContent("edit_activity", "edit_activity", "activity")
        // The callback runs after the dialog finishes and rebinds everything so edited values
        // show.
        ActivityEditDialog(context, activity).show() {
            notifyDataSetChanged()
        }
    }

    private fun onItemLongClick(position: Int, view: View): Boolean {
        // Returning true consumes the long press so no click is delivered afterwards.
        toggleSelection(position)
        return true
    }


    /**
     * Empty abstract base that lets actionModeCallback be declared as an anonymous object of a
     * private type.
     */
    private abstract class SelectionCallbackBase : ActionMode.Callback

    private fun toggleSelection(position: Int) {
        // The action mode starts on the first toggle, and only when the host is an AppCompatActivity (MainActivity).
        if (actionMode == null && context is AppCompatActivity) {
            actionMode = context.startSupportActionMode(actionModeCallback)
        }
        lastClickedPosition = position
        // Unselecting deletes the key instead of storing false, so size() always equals the number
        // of selected rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position)
        } else {
            selectedItems.put(position, true)
        }
        notifyItemChanged(position)
        val size = selectedItems.size()
        // Example: select two rows, then tap both again; size drops 2, 1, 0 and the last tap ends
        // the mode, which clears the selection through onDestroyActionMode.
        if (size == 0) {
            actionMode!!.finish()
        } else {
            // The title shows the selected count, for example "3", and invalidate() triggers
            // onPrepareActionMode.
            actionMode!!.title = size.toString()
            actionMode!!.invalidate()
        }
    }

    /**
     * Update ItemViewHolder background
     */
    private fun updateSelectionBackground(holder: ItemViewHolder, position: Int) {
        if (position == lastClickedPosition) {
            lastClickedPosition = -1
        }
        // Selected rows get the light gray colour, all others the theme's floating background
        // colour.
        if (selectedItems.get(position, false)) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
        } else {
            holder.view.setBackgroundColor(ThemeHelper.resolveThemeColor(context, R.attr.colorBackgroundFloating))
        }
    }

    private fun bindTypeIcon(typeView: ImageView, activity: Activity) {
        // Any type other than WORK, including BREAK, gets the break icon.
        val res = if (ActivityType.WORK.toString() == activity.type) R.drawable.ic_baseline_work_16 else R.drawable.ic_baseline_free_breakfast_16
        typeView.setImageDrawable(ContextCompat.getDrawable(context, res))
    }

    private fun formatActivityTimes(activity: Activity): Pair<String, String> {
        // Without an actual start, both time fields are shown empty.
        val startDate: Date = activity.actualStart ?: return "" to ""
        val startTimeText = dateTimeFormat.format(startDate)
        // With a positive duration the end is start plus duration: a start at 23:30 with 90
        // minutes ends at 01:00 on the next day, so the end text gets the month and day appended.
        // A zero or negative duration shows the start time as the end.
        val endTimeText = if (activity.completionDuration > 0) {
            val startActivityDay = ActivityDate(startDate)
            val endDate = Date(startDate.time + activity.completionDuration)
            val endActivityDay = ActivityDate(endDate)
            val endTimeWallClock = dateTimeFormat.format(endDate)
            if (startActivityDay != endActivityDay) {
                "$endTimeWallClock ${dateDayExtendFormat.format(endDate)}"
            } else {
                endTimeWallClock
            }
        } else {
            startTimeText
        }
        return startTimeText to endTimeText
    }

    private fun clearSelection() {
        // Clearing the selection resets every row's background, so the whole list is redrawn
        // rather than single items.
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Logs one SELECT_CONTENT analytics event with the given item id, item name and content type.
     */
    private fun logSelectContent(idStr: String, nameStr: String, typeStr: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStr)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nameStr)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, typeStr)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Looks up each child view once per holder so binding does not repeat findViewById.
     */
    open class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val categoryName: TextView = view.findViewById(R.id.activity_item_category_name)
        val typeIcon: ImageView = view.findViewById(R.id.activity_type_icon)
        val timeStart: TextView = view.findViewById(R.id.activity_item_time_start)
        val timeEnd: TextView = view.findViewById(R.id.activity_item_time_end)
        val duration: TextView = view.findViewById(R.id.activity_item_duration)
        val colorBar: ImageView = view.findViewById(R.id.activity_item_color_bar)
    }

    open class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: MaterialTextView = view.findViewById(R.id.activity_list_header)
    }

    /**
     * Marker interface that declares no members.
     */
    interface ListEntry

    /** What a host of the activity list implements (the list handles its clicks itself). */
    interface OnRecyclerActivityClickListener
}
