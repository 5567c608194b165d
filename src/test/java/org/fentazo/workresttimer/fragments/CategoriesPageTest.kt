package org.fentazo.workresttimer.fragments

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import app.donate.RealmProStore
import io.realm.Realm
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CategoriesPageTest {

    private lateinit var host: PagesHostActivity

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(PagesHostActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun showPage(fragment: CategoriesPageFragment = CategoriesPageFragment()) {
        host.show(fragment)
        idle()
    }

    private fun rows(): List<View> {
        val list = host.findViewById<RecyclerView>(R.id.category_recycler)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.category_text)!!.text.toString() }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun rootCategoriesAreSortedByName() {
        CategoryService.createCategory("gamma")
        val alpha = CategoryService.createCategory("alpha")
        CategoryService.createCategory("beta")
        CategoryService.createSubCategory("inner", alpha)

        showPage()

        assertEquals(listOf("Alpha", "Beta", "Gamma", "Work"), names())
    }

    @Test
    fun openingACategoryShowsItsSubcategoriesAndBackReturns() {
        val alpha = CategoryService.createCategory("alpha")
        CategoryService.createSubCategory("second", alpha)
        CategoryService.createSubCategory("first", alpha)
        showPage()

        rows()[0].performClick()
        idle()

        assertEquals(listOf("open Alpha"), host.calls)
        assertEquals(listOf("First", "Second"), names())
        assertEquals("Alpha", host.findViewById<TextView>(R.id.category_list_label_text)!!.text.toString())

        host.supportFragmentManager.popBackStackImmediate()
        idle()
        assertEquals(listOf("Alpha", "Work"), names())
    }

    @Test
    fun rowButtonsReachTheHost() {
        CategoryService.createCategory("alpha")
        showPage()

        val row = rows()[0]
        for (id in listOf(R.id.cat_edit_button, R.id.cat_edit_work_time_button, R.id.cat_edit_break_time_button,
                R.id.cat_edit_color_button, R.id.cat_stat_button)) {
            row.findViewById<View>(id)!!.performClick()
        }

        assertEquals(listOf("edit Alpha", "work Alpha", "break Alpha", "color Alpha", "stat Alpha"), host.calls)
    }

    @Test
    fun addCategoryRefusesADashStartAndANameTakenOnTheSameLevel() {
        RealmProStore.getInstance(host).setPurchased("test_sku", true)
        val alpha = CategoryService.createCategory("alpha")
        CategoryService.createSubCategory("first", alpha)
        showPage()

        host.findViewById<View>(R.id.add_category_fab)!!.performClick()
        var dialog = latestDialog()
        val ok = dialog.getActionButton(WhichButton.POSITIVE)
        dialog.getInputField().setText("-dash")
        assertFalse(ok.isEnabled)
        dialog.getInputField().setText(" ALPHA ")
        assertFalse(ok.isEnabled)
        dialog.getInputField().setText("delta")
        assertTrue(ok.isEnabled)
        ok.performClick()
        idle()
        assertEquals(listOf("Alpha", "Delta", "Work"), names())

        // a subcategory: only the names on the parent's level are taken
        showPage(CategoriesPageFragment.newInstance(alpha))
        host.findViewById<View>(R.id.add_category_fab)!!.performClick()
        dialog = latestDialog()
        dialog.getInputField().setText("First")
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog.getInputField().setText("alpha")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(listOf("Alpha", "First"), names())
    }

    @Test
    fun aFreeUserPastTheLimitGetsThePremiumDialog() {
        listOf("alpha", "beta").forEach { CategoryService.createCategory(it) }
        showPage()

        host.findViewById<View>(R.id.add_category_fab)!!.performClick()
        val dialog = latestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.md_text_message)!!.text.startsWith(
            host.getString(R.string.dummy_premium_dialog_inner_text_category, 3)))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        assertEquals(listOf("donate"), host.calls)
    }

    @Test
    fun editorsChangeTheCategoryInTheCallersTransaction() {
        val id = CategoryService.createCategory("alpha")
        showPage()

        Realm.getDefaultInstance().use { realm ->
            val category = realm.where(Category::class.java).equalTo("id", id).findFirst()!!
            realm.executeTransaction {
                category.setDirty(false)
                CategoryService.editCategoryName(category, "omega", it)
                CategoryService.editCategoryWorkDuration(category, 1500, it)
                CategoryService.editCategoryBreakDuration(category, 300, it)
            }
            assertTrue(category.isDirty)
        }
        idle()

        val row = rows()[0]
        assertEquals("omega", row.findViewById<TextView>(R.id.category_text)!!.text.toString())
        assertEquals("Work: 25 min\nRest: 5 min", row.findViewById<TextView>(R.id.cat_stat_overview_text)!!.text.toString())
    }
}
