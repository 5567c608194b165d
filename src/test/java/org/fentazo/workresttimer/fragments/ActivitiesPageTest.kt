package org.fentazo.workresttimer.fragments

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activities.ActivityListAdapter
import app.rows.ActivityRow
import app.rows.HeaderRow
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.android.material.appbar.MaterialToolbar
import io.realm.Realm
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ActivitiesPageTest {

    private lateinit var host: PagesHostActivity
    private val day = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(PagesHostActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun addActivity(start: Date, state: String = "COMPLETE", deleted: Boolean = false) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val activity = it.createObject(Activity::class.java, UUID.randomUUID().toString())
                activity.setCategory(it.where(Category::class.java).equalTo("id", "default-work").findFirst())
                activity.setType("WORK")
                activity.setState(state)
                activity.setActualStart(start)
                activity.setCompletionDuration(1_500_000)
                activity.setDeleted(deleted)
            }
        }
    }

    private fun showPage() {
        host.show(ActivitiesPageFragment())
        idle()
    }

    private fun list() = host.findViewById<RecyclerView>(R.id.activity_recycler)!!

    /** The rows as "day" for a header and "day hour" for an activity. */
    private fun rows(): List<String> = (list().adapter as ActivityListAdapter).items.map {
        when (it) {
            is HeaderRow -> day.format(it.date.instance()).substring(0, 10)
            else -> day.format((it as ActivityRow).activity.actualStart)
        }
    }

    private fun rowView(position: Int): View {
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 480, 2000)
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun ok(dialog: MaterialDialog = latestDialog()) {
        idle()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    @Test
    fun newestDayFirstWithOneHeaderPerDayAndThePremiumPrompt() {
        addActivity(day.parse("2026-03-01 14:00")!!)
        addActivity(day.parse("2026-03-03 09:00")!!)
        addActivity(day.parse("2026-03-01 10:00")!!)
        addActivity(day.parse("2026-03-02 10:00")!!, state = "RUNNING")
        addActivity(day.parse("2026-03-02 11:00")!!, deleted = true)

        showPage()

        assertEquals(listOf("2026-03-03", "2026-03-03 09:00", "2026-03-01", "2026-03-01 10:00", "2026-03-01 14:00"), rows())
        assertEquals(listOf("premium activities_list"), host.calls)
    }

    @Test
    fun addEditAndDeleteAnActivity() {
        val study = CategoryService.createCategory("study")
        showPage()
        assertEquals(host.getString(R.string.activities_page_empty_description),
            host.findViewById<TextView>(R.id.filter_info_text)!!.text.toString())

        host.findViewById<View>(R.id.add_activity_fab)!!.performClick()
        ok()
        assertEquals(2, rows().size)
        val activity = (list().adapter as ActivityListAdapter).items.filterIsInstance<ActivityRow>().single().activity
        assertEquals("COMPLETE", activity.state)
        assertEquals(1500, activity.completionDuration / 1000)

        rowView(1).performClick()
        val editDialog = latestDialog()
        editDialog.findViewById<View>(R.id.activity_edit_category_button)!!.performClick()
        (latestDialog().getListAdapter() as PlainListDialogAdapter).itemClicked(1)
        ok(editDialog)
        assertEquals(study, activity.category.id)
        assertTrue(activity.isManuallyModified)

        rowView(1).performLongClick()
        host.actionMode!!.menu.performIdentifierAction(R.id.delete_activities, 0)
        ok()
        assertTrue(activity.isDeleted)
        assertTrue((list().adapter as ActivityListAdapter).items.none { it is ActivityRow })
    }

    @Test
    fun theDateFilterShowsItsRangeAndTheActivitiesInIt() {
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }
        addActivity(today.time)
        addActivity(Date(today.timeInMillis - 3 * 86_400_000L))
        showPage()
        assertEquals(4, rows().size)

        host.findViewById<MaterialToolbar>(R.id.top_activity_bar)!!.menu.performIdentifierAction(R.id.filter_activities, 0)
        val filterDialog = latestDialog()
        filterDialog.findViewById<View>(R.id.activity_filter_from_date_button)!!.performClick()
        ok()
        filterDialog.findViewById<View>(R.id.activity_filter_to_date_button)!!.performClick()
        ok()
        ok(filterDialog)

        val shown = SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy"),
            Locale.getDefault()).format(today.time)
        assertEquals("$shown - $shown", host.findViewById<TextView>(R.id.filter_info_text)!!.text.toString())
        assertEquals(listOf(day.format(today.time).substring(0, 10), day.format(today.time)), rows())
    }
}
