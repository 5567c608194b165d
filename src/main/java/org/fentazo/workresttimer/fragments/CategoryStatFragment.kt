/*
 * Shows statistics for one category. The category id travels in the fragment arguments and
 * onCreate reads it. onCreateView then uses the id twice: to fill a themed label from Realm, and
 * to place a chart list fragment in the stat container. The bottom navigation swaps that chart for
 * a day, week or month period, and the daily period is shown first. The stat service is asked only
 * whether real statistics are available, which decides whether a notice is appended to the label.
 */
package org.fentazo.workresttimer.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.ThemeHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryDataResolver
import org.fentazo.workresttimer.stat.StatPeriod
import org.fentazo.workresttimer.stat.StatServiceImpl

/**
 * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it back, so
 * both sides always agree on it.
 */
private const val CATEGORY_ID_PARAM = ""

class CategoryStatFragment : Fragment() {

    /**
     * Stays null when no arguments were set. In that case the label keeps its layout text and no
     * chart fragment is added.
     */
    private var categoryId: String? = null

    private val statService = StatServiceImpl()

    private fun setBackground(view: View) {
        view.setBackgroundColor(
            ThemeHelper.resolveThemeColor(
                requireContext(), R.attr.my_background
            )
        )
    }

    private fun setCategoryLabel(label: TextView, categoryId: String?) {

        // A null or empty id returns before Realm is opened, leaving the label untouched.
        if (TextUtils.isEmpty(categoryId)) {
            return
        }

        // use closes the Realm instance after the query, even if the query throws.
        Realm.getDefaultInstance().use { realm ->
            val category = realm.where(Category::class.java).equalTo("deleted", false).and()
                .equalTo("id", categoryId).findFirst()
            // Only a category that is not marked deleted matches. If none matches, str stays null
            // and the label text is cleared.
            var str: String? = null
            if (category != null) {
                str = CategoryDataResolver.getName(category)
                // For example, when real stats are unavailable the label reads the category name,
                // a period, a line break, then the stat_fake_msg string.
                if (!statService.realStatIsAvailable()) {
                    str += ".\n" + getString(R.string.stat_fake_msg)
                }
            }
            label.text = str
        }
    }

    private fun startChartFragment(period: StatPeriod) {
        // replace drops whatever chart is already in stat_container, so switching periods leaves
        // one chart shown.
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // No transaction is committed while categoryId is null.
        val chartFragment = categoryId?.let {
            CategoryStatChartListFragment.newInstance(
                period, it
            )
        }
        if (chartFragment != null) {
            transaction.replace(R.id.stat_container, chartFragment)
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getString(CATEGORY_ID_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_category_stat, container, false)
        val categoryLabel = view.findViewById<TextView>(R.id.category_label_text)
        setBackground(view)
        // The root view and the label get the same theme background colour.
        setBackground(categoryLabel)
        // categoryId is already set here, because onCreate runs before onCreateView.
        setCategoryLabel(categoryLabel, categoryId)

        categoryLabel.setTextColor(
            ThemeHelper.resolveThemeColor(
                requireContext(),
                R.attr.colorSecondary
            )
        )

        val chartNavigation = view.findViewById<BottomNavigationView>(R.id.stat_navigation)
        chartNavigation.setBackgroundColor(
            ThemeHelper.resolveThemeColor(requireContext(), R.attr.my_background)
        )
        chartNavigation.setOnItemSelectedListener { item ->
            item.isChecked = true
            when (item.itemId) {
                R.id.stat_week -> startChartFragment(StatPeriod.WEEK)
                R.id.stat_month -> startChartFragment(StatPeriod.MONTH)
                R.id.stat_daily -> startChartFragment(StatPeriod.DAY)
            }
            false
        }

        // Each time the view is created, the daily chart is shown before any navigation item is
        // tapped.
        startChartFragment(StatPeriod.DAY)

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param category Category id.
         * @return A new instance of fragment CategoryStatFragment.
         */
        @JvmStatic
        fun newInstance(category: String): CategoryStatFragment {
            // The id reaches the fragment only through this factory. A fragment built with the
            // plain constructor has no arguments.
            val fragment = CategoryStatFragment()
            val args = Bundle().apply {
                putString(CATEGORY_ID_PARAM, category)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
