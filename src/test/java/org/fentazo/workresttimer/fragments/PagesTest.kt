/*
 * Drives MainActivity's categories and activities tabs under Robolectric, with one SyncServerRule
 * for the whole class. Each test seeds data through CategoryService or Realm transactions, then
 * opens the main screen with first-run flags and consent already stored and switches to a tab. It
 * acts on rows, buttons and MaterialDialogs, idling the main looper after clicks so posted work
 * runs. Results are checked in Realm and in the laid-out lists.
 */
package org.fentazo.workresttimer.fragments

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import app.activities.ActivityListAdapter
import app.rows.ActivityRow
import app.rows.HeaderRow
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.android.material.appbar.MaterialToolbar
import app.donate.RealmProStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import io.realm.Realm
import org.fentazo.workresttimer.DonateScrollingActivity
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.fentazo.workresttimer.SyncServerRule
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/** The categories and activities tabs as MainActivity hosts them. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val syncServer = SyncServerRule()
    }

    /**
     * Set by openTab; using it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen after the intro, the consent and the tours were seen, on the given tab. */
    private fun openTab(tab: Int) {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the activity built below already reads these flags and
        // skips the intro and tutorials.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false)
            .putBoolean("introNewCategoryWasShown", true).putBoolean("category_tutorial_shown", true)
            .putBoolean("timer_tutorial_shown", true).commit()
        // With consent already stored, no consent prompt comes up over the main screen.
        app.getSharedPreferences("gdpr", Context.MODE_PRIVATE).edit().putString("gdpr_consent", "PERSONAL_CONSENT").commit()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The tab is clicked only after the first idle, once the activity's posted startup work
        // has run.
        main.findViewById<View>(tab)!!.performClick()
        idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * A RecyclerView only creates child views once measured and laid out. The fixed 480 × 4000 px
     * area is tall enough for the short lists here, so childCount takes in every row.
     */
    private fun rows(listId: Int = R.id.category_recycler): List<View> {
        val list = main.findViewById<RecyclerView>(listId)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Row labels as shown; categories created as "alpha" appear as "Alpha".
     */
    private fun names() = rows().map { it.findViewById<TextView>(R.id.category_text)!!.text.toString() }

    private fun category(id: String) = Realm.getDefaultInstance().where(Category::class.java).equalTo("id", id).findFirst()!!

    /** Types each text into the open input dialog and tells for each whether OK is enabled. */
    private fun typed(vararg texts: String): List<Boolean> = latestDialog().let { dialog ->
        texts.map { dialog.getInputField().setText(it); dialog.getActionButton(WhichButton.POSITIVE).isEnabled }
    }

    /**
     * Idling first lets the dialog finish its posted setup before OK is clicked; idling after lets
     * the result land.
     */
    private fun ok(dialog: MaterialDialog = latestDialog()) {
        idle()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    @Test
    fun rootCategoriesSortedByNameAndACategoryOpensItsSubcategoriesUntilBack() {
        // Roots are created out of order; "Work" is the default category from startup.
        CategoryService.createCategory("gamma")
        val alpha = CategoryService.createCategory("alpha")
        CategoryService.createCategory("beta")
        CategoryService.createSubCategory("second", alpha)
        CategoryService.createSubCategory("first", alpha)
        openTab(R.id.tab_category)
        assertEquals(listOf("Alpha", "Beta", "Gamma", "Work"), names())
        // a Realm held across the pages stays open: each list closes only its own instance
        val held = Realm.getDefaultInstance()

        // Alpha is first by name; clicking it shows its subcategories sorted, with Alpha as the
        // list label.
        rows()[0].performClick()
        idle()
        assertEquals(listOf("First", "Second"), names())
        assertEquals("Alpha", main.findViewById<TextView>(R.id.category_list_label_text)!!.text.toString())

        // Back returns to the root list instead of leaving the activity.
        main.onBackPressed()
        idle()
        assertEquals(listOf("Alpha", "Beta", "Gamma", "Work"), names())
        rows()[0].performClick()
        idle()
        // Same thread and configuration: Realm hands back its cached instance, and identity with
        // held shows the pages never closed it.
        Realm.getDefaultInstance().use { assertTrue(it === held) }
        held.close()
    }

    @Test
    fun addCategoryRefusesADashStartAndANameTakenOnTheSameLevel() {
        val alpha = CategoryService.createCategory("alpha")
        CategoryService.createSubCategory("first", alpha)
        openTab(R.id.tab_category)
        // alpha, first and Work already make three categories, the count at which a free user gets
        // the premium dialog. A stored purchase lets the FAB open the name input instead.
        RealmProStore.getInstance(main).setPurchased("test_sku", true)

        main.findViewById<View>(R.id.add_category_fab)!!.performClick()
        // "-dash" is refused for its leading dash. " ALPHA " is refused as taken, so spaces and
        // case are ignored. "delta" is accepted and stays in the field.
        assertEquals(listOf(false, false, true), typed("-dash", " ALPHA ", "delta"))
        ok()
        assertEquals(listOf("Alpha", "Delta", "Work"), names())

        // a subcategory: only the names on the parent's level are taken
        rows()[0].performClick()
        // Inside Alpha, "First" is taken, in any case, while "alpha" is free because Alpha itself
        // is on the root level. The new subcategory then shows as "Alpha" beside "First".
        idle()
        main.findViewById<View>(R.id.add_category_fab)!!.performClick()
        assertEquals(listOf(false, true), typed("First", "alpha"))
        ok()
        assertEquals(listOf("Alpha", "First"), names())
    }

    @Test
    fun aFreeUserPastTheLimitGetsThePremiumDialog() {
        listOf("alpha", "beta").forEach { CategoryService.createCategory(it) }
        openTab(R.id.tab_category)

        main.findViewById<View>(R.id.add_category_fab)!!.performClick()
        val dialog = latestDialog()
        // Three categories exist: alpha, beta and Work. The message must begin with the premium
        // text formatted with 3.
        assertTrue(dialog.findViewById<TextView>(R.id.md_text_message)!!.text.startsWith(
            main.getString(R.string.dummy_premium_dialog_inner_text_category, 3)))
        ok()
        // OK starts DonateScrollingActivity, which Robolectric only records as the next started
        // activity.
        assertEquals(DonateScrollingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theRowEditsTheNameAndTheWorkAndBreakMinutes() {
        val id = CategoryService.createCategory("alpha")
        CategoryService.createCategory("beta")
        openTab(R.id.tab_category)

        rows()[0].findViewById<View>(R.id.cat_edit_button)!!.performClick()
        // "-x" is refused for its dash and "Beta" because the other root has that name; "omega" is
        // accepted and stored as typed.
        assertEquals(listOf(false, false, true), typed("-x", "Beta", "omega"))
        ok()
        assertEquals("omega", category(id).name)

        // The limit comes in minutes from the timer_max resource. limit + 1 and a non-number are
        // refused, the limit itself is accepted and stored as limit × 60 seconds.
        val limit = main.resources.getInteger(R.integer.timer_max)
        // The same check runs for the work button, read back from categoryWorkDuration, and the
        // break button, read back from categoryBreakDuration.
        for ((button, work) in listOf(R.id.cat_edit_work_time_button to true, R.id.cat_edit_break_time_button to false)) {
            // Rows are laid out and found by text again each round, since the edit before may have
            // rebound the list.
            rows().first { it.findViewById<TextView>(R.id.category_text)!!.text == "omega" }.findViewById<View>(button)!!.performClick()
            assertEquals(listOf(false, false, true), typed("${limit + 1}", "x", "$limit"))
            ok()
            assertEquals(limit * 60, category(id).let { if (work) it.categoryWorkDuration else it.categoryBreakDuration })
        }
    }

    @Test
    fun theColourPickerStoresTheChosenColourAndNothingAfterADismiss() {
        val id = CategoryService.createCategory("alpha")
        openTab(R.id.tab_category)
        // Opens the picker from the row's colour button. single() fails if no ColorPickerDialog
        // fragment is present or an earlier one is still attached.
        fun picker(): ColorPickerDialog {
            rows()[0].findViewById<View>(R.id.cat_edit_color_button)!!.performClick()
            idle()
            return main.supportFragmentManager.fragments.filterIsInstance<ColorPickerDialog>().single()
        }
        val before = category(id).color

        picker().dismiss()
        idle()
        // A colour selection that arrives after the picker was dismissed leaves the stored colour
        // unchanged.
        main.onColorSelected(0, 0xFF000000.toInt())
        assertEquals(before, category(id).color)

        val picker = picker()
        // The picker's current colour is set and the positive button confirms it. It is stored as
        // "#2196F3" without the alpha byte, and the category is marked dirty.
        picker.onColorChanged(0xFF2196F3.toInt())
        (picker.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("#2196F3", category(id).color)
        assertTrue(category(id).isDirty)
    }

    @Test
    fun theStatButtonOpensTheCategoryStatisticsAndEachTabLeavesThem() {
        CategoryService.createCategory("alpha")
        openTab(R.id.tab_category)
        // Each bottom tab and the simple class name of the fragment expected in R.id.container
        // after clicking it.
        val pages = mapOf(R.id.tab_timer to "TimerFragment", R.id.tab_act_list to "ActivitiesPageFragment",
            R.id.tab_category to "CategoriesPageFragment", R.id.tab_statistics to "StatFragment",
            R.id.tab_settings to "SettingsFragment")

        for ((tab, page) in pages) {
            // Every round returns to categories and opens the statistics again, so each tab is
            // tried from CategoryStatFragment.
            main.findViewById<View>(R.id.tab_category)!!.performClick()
            idle()
            rows()[0].findViewById<View>(R.id.cat_stat_button)!!.performClick()
            idle()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CategoryStatFragment)
            // Only the start of the label, the category name, is checked.
            assertTrue(main.findViewById<TextView>(R.id.category_label_text)!!.text.startsWith("Alpha"))
            main.findViewById<View>(tab)!!.performClick()
            idle()
            assertEquals(page, main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName)
        }
        main.findViewById<View>(R.id.tab_category)!!.performClick()
        idle()
        // After all rounds the categories tab shows the root list, not a stale subpage.
        assertEquals(listOf("Alpha", "Work"), names())
    }

    /**
     * Locale.US keeps digits and layout fixed; parsing and formatting both use the default time
     * zone.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    /**
     * Each activity is a WORK activity under default-work, with a completion of 1,500,000 ms, i.e.
     * 1500 s.
     */
    private fun addActivity(start: Date, state: String = "COMPLETE", deleted: Boolean = false) =
        Realm.getDefaultInstance().executeTransaction {
            val activity = it.createObject(Activity::class.java, UUID.randomUUID().toString())
            activity.setCategory(it.where(Category::class.java).equalTo("id", "default-work").findFirst())
            activity.setType("WORK")
            activity.setState(state)
            activity.setActualStart(start)
            activity.setCompletionDuration(1_500_000)
            activity.setDeleted(deleted)
        }

    private fun list() = main.findViewById<RecyclerView>(R.id.activity_recycler)!!

    private fun adapter() = list().adapter as ActivityListAdapter

    /** The rows as "day" for a header and "day hour" for an activity. */
    private fun activityRows(): List<String> = adapter().items.map {
        // A header is reduced to its first 10 characters (year, month, day) and an activity row
        // shows day and time.
        when (it) {
            is HeaderRow -> day.format(it.date.instance()).substring(0, 10)
            else -> day.format((it as ActivityRow).activity.actualStart)
        }
    }

    /**
     * Lays the list out first so a view holder exists at that position; !! fails if it is not
     * bound.
     */
    private fun rowView(position: Int): View {
        rows(R.id.activity_recycler)
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun activitiesNewestDayFirstWithAHeaderPerDayAndThePremiumPromptForFreeUsers() {
        addActivity(day.parse("2026-03-01 14:00")!!)
        addActivity(day.parse("2026-03-03 09:00")!!)
        addActivity(day.parse("2026-03-01 10:00")!!)
        addActivity(day.parse("2026-03-02 10:00")!!, state = "RUNNING")
        addActivity(day.parse("2026-03-02 11:00")!!, deleted = true)
        openTab(R.id.tab_act_list)

        // Of five activities, the RUNNING one and the deleted one are left out. Days run newest
        // first with one header each, and within a day the earlier time comes first. The middle
        // day gets no header because neither of its activities is shown.
        assertEquals(listOf("2026-03-03", "2026-03-03 09:00", "2026-03-01", "2026-03-01 10:00", "2026-03-01 14:00"), activityRows())
        // five rows: the prompt, whose "no" leads back to the timer
        val prompt = latestDialog()
        assertTrue(prompt.isShowing)
        assertEquals(main.getString(R.string.dummy_premium_dialog_title), prompt.findViewById<TextView>(R.id.md_text_title)!!.text)
        prompt.getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is TimerFragment)
    }

    @Test
    fun addEditAndDeleteAnActivity() {
        val study = CategoryService.createCategory("study")
        openTab(R.id.tab_act_list)
        // With no activities the info line shows the empty-page description.
        assertEquals(main.getString(R.string.activities_page_empty_description),
            main.findViewById<TextView>(R.id.filter_info_text)!!.text.toString())

        // OK with the dialog's defaults adds one COMPLETE activity of 1,500,000 ms. The list then
        // holds a header and that row, two items.
        main.findViewById<View>(R.id.add_activity_fab)!!.performClick()
        ok()
        val activity = adapter().items.filterIsInstance<ActivityRow>().single().activity
        assertEquals(2, adapter().items.size)
        assertEquals("COMPLETE", activity.state)
        assertEquals(1500, activity.completionDuration / 1000)

        // Position 0 is the day header and 1 the activity.
        rowView(1).performClick()
        val editDialog = latestDialog()
        // The category button opens a list dialog, and itemClicked(1) picks its second entry,
        // which the assertion expects to be study. OK is then clicked on the edit dialog itself,
        // not on the latest list dialog.
        editDialog.findViewById<View>(R.id.activity_edit_category_button)!!.performClick()
        (latestDialog().getListAdapter() as PlainListDialogAdapter).itemClicked(1)
        ok(editDialog)
        // The activity is a managed Realm object, so the edit shows without querying again.
        assertEquals(study, activity.category.id)
        assertTrue(activity.isManuallyModified)

        rowView(1).performLongClick()
        // Long press starts the adapter's action mode. Its private actionMode field is read by
        // reflection to reach the delete menu item, and OK confirms the prompt.
        val mode = ActivityListAdapter::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(adapter()) as ActionMode
        mode.menu.performIdentifierAction(R.id.delete_activities, 0)
        ok()
        assertTrue(activity.isDeleted)
        assertTrue(adapter().items.none { it is ActivityRow })
    }

    @Test
    fun theDateFilterShowsItsRangeAndTheActivitiesInIt() {
        // Today at 10:00 local time; the second activity lies three days earlier (3 × 86,400,000
        // ms).
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }
        addActivity(today.time)
        addActivity(Date(today.timeInMillis - 3 * 86_400_000L))
        openTab(R.id.tab_act_list)
        // Two headers and two activities.
        assertEquals(4, activityRows().size)

        main.findViewById<MaterialToolbar>(R.id.top_activity_bar)!!.menu.performIdentifierAction(R.id.filter_activities, 0)
        val filterDialog = latestDialog()
        // Each date button opens a picker, and OK accepts its preset date. The range shown
        // afterwards is today to today.
        filterDialog.findViewById<View>(R.id.activity_filter_from_date_button)!!.performClick()
        ok()
        filterDialog.findViewById<View>(R.id.activity_filter_to_date_button)!!.performClick()
        ok()
        // OK on the filter dialog applies the chosen range.
        ok(filterDialog)

        // The expected text uses the default locale's best day-month-year pattern for both ends of
        // the range.
        val shown = SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy"),
            Locale.getDefault()).format(today.time)
        assertEquals("$shown - $shown", main.findViewById<TextView>(R.id.filter_info_text)!!.text.toString())
        // Only today's header and today's activity remain inside the range.
        assertEquals(listOf(day.format(today.time).substring(0, 10), day.format(today.time)), activityRows())
    }
}
