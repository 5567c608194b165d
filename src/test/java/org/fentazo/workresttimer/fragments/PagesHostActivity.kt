package org.fentazo.workresttimer.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import app.activities.ActivityListAdapter
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import ui.category.CategoryListAdapter

/**
 * Test-only host for the categories and activities pages, standing in for MainActivity (which
 * does not compile yet): it implements the same listener interfaces and opens a category the way
 * MainActivity.openCategory does; every other callback is only recorded.
 */
class PagesHostActivity : AppCompatActivity(),
    CategoriesPageFragment.OnCategoriesPageFragment,
    CategoryListAdapter.Listener,
    ActivitiesPageFragment.OnActivitiesPageFragmentListener,
    ActivityListAdapter.OnRecyclerActivityClickListener {

    val calls = mutableListOf<String>()
    var actionMode: ActionMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(CONTAINER, fragment).commit()
    }

    override fun openCategory(category: Category) {
        calls += "open ${category.name}"
        show(CategoriesPageFragment.newInstance(category.id))
    }

    override fun editCategory(category: Category) { calls += "edit ${category.name}" }
    override fun showCategoryStat(category: Category) { calls += "stat ${category.name}" }
    override fun editCategoryColor(category: Category) { calls += "color ${category.name}" }
    override fun editCategoryWorkTime(category: Category) { calls += "work ${category.name}" }
    override fun editCategoryBreakTime(category: Category) { calls += "break ${category.name}" }
    override fun startDonateFragment() { calls += "donate" }
    override fun showAggressiveBuyPremiumDialog(from: String) { calls += "premium $from" }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        actionMode = mode
    }

    companion object {
        val CONTAINER = View.generateViewId()
    }
}
