/*
 * Shows one category's statistics for a chosen period as a pull-to-refresh list of charts with
 * native ads mixed in. newInstance stores a category id and a period in the arguments, onCreate
 * reads them back, and onCreateView attaches an adapter built over the items list before posting
 * the first load. LoadStats reads the category name and four stat series into fields on a
 * background thread. It then turns them into bar and pie chart items on the main thread and
 * appends them to items. items is only cleared and appended to in place, and each change is
 * followed by notifyDataSetChanged.
 */
package org.fentazo.workresttimer.fragments

import chartlist.ChartListAdapter
import ads.AdsService
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chart.BaseBarChart
import chart.DayBarChart
import chart.MonthBarChart
import chart.WeekBarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.gms.ads.nativead.NativeAd
import formatter.ChartValueFormatter
import io.realm.Realm
import listitem.AdItem
import listitem.ChartItem
import listitem.ListItem
import app.logging.Logger
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.stat.StatPeriod
import org.fentazo.workresttimer.stat.StatService
import org.fentazo.workresttimer.stat.StatServiceImpl
import piechart.DayPieChartData
import piechart.MonthPieChartData
import piechart.PieChartData
import piechart.WeekPieChartData
import stat.chart.StatBarChart
import stat.StatEntry
import app.ui.ThemeHelper.resolveThemeColor

/**
 * Bundle keys written by newInstance and read back in onCreate, so both sides must use the same
 * strings.
 */
private const val ARG_CATEGORY_ID = "categoryId"
private const val ARG_STAT_PERIOD = "statPeriod"

/**
 * A simple [Fragment] subclass.
 * Use the [CategoryStatChartListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CategoryStatChartListFragment(
    private val adsService: AdsService = AdsService.getInstance(App.getContext())
) : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows for the recycler, in the order onPostExecute appends them; onRefresh empties it before
     * each reload so charts are not listed twice.
     */
    private var items = mutableListOf<ListItem>()
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var chartRecycler: RecyclerView? = null
    private var categoryId: String? = null
    /**
     * Typed as Enum<*>? because it comes from getSerializable; a null or any value other than DAY,
     * WEEK or MONTH makes the load end with no charts.
     */
    private var statPeriod: Enum<*>? = null

    // stat data
    private var allowStatData: List<StatEntry> = ArrayList()
    /**
     * These four series are written in doInBackground and read in onPostExecute; AsyncTask runs
     * the second only after the first has returned.
     */
    private var timeStatDate: List<StatEntry> = ArrayList()
    private var recreationRateStatData: List<StatEntry> = ArrayList()
    private var categoryTimeStatData: List<StatEntry> = ArrayList()
    /**
     * Name of the matching undeleted category, passed to the pie chart data; it stays null when no
     * such category is found.
     */
    private var categoryDescription: String? = null

    private val logTag = CategoryStatChartListFragment::class.java.name


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getString(ARG_CATEGORY_ID)
            // If the period key is missing this yields null, which doInBackground treats as an
            // unknown period.
            statPeriod = it.getSerializable(ARG_STAT_PERIOD) as Enum<*>?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_category_stat_chart_list, container, false)
        mSwipeRefreshLayout = view.findViewById(R.id.stat_swipe_container)
        chartRecycler = view.findViewById(R.id.stat_recycler)

        chartRecycler?.setBackgroundColor(resolveThemeColor(requireContext(), R.attr.my_background))

        // The adapter is given the same items list that LoadStats later fills.
        val adapter: ChartListAdapter = ChartListAdapter(items)
        chartRecycler?.adapter = adapter


        mSwipeRefreshLayout?.setOnRefreshListener(this)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // Posting defers the first load until the view is attached, so the refresh spinner also
        // shows for the initial load and not only after a swipe.
        mSwipeRefreshLayout?.post {
            mSwipeRefreshLayout?.isRefreshing = true
            LoadStats().execute(statPeriod)
        }

        return view
    }

    /**
     * Clearing and notifying first empties the visible list; the new task then appends a fresh set
     * of rows.
     */
    override fun onRefresh() {
        items.clear()
        chartRecycler?.adapter?.notifyDataSetChanged()
        LoadStats().execute(statPeriod)
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly; its single parameter is
     * the period to load.
     */
    private inner class LoadStats : AsyncTask<Enum<*>?, Void?, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            mSwipeRefreshLayout?.isRefreshing = true
        }

        /**
         * Opens its own Realm instance, which use closes before the stat queries run, and keeps
         * the first category whose id matches and whose deleted flag is false.
         */
        override fun doInBackground(vararg params: Enum<*>?): Boolean {
            val statService: StatService = StatServiceImpl()
            Realm.getDefaultInstance().use { realm ->
                val category = realm.where(Category::class.java).equalTo("deleted", false).and()
                    .equalTo("id", categoryId).findFirst()

                category?.let {
                    categoryDescription = it.name
                }
            }

            // Each known period loads the same four series from the matching per-day, per-week or
            // per-month queries; any other value logs and returns false, so onPostExecute adds
            // nothing.
            when (params[0]) {
                StatPeriod.DAY -> {
                    allowStatData = statService.getAllowStatPerDays(categoryId)
                    timeStatDate = statService.getTimeStatPerDays(categoryId)
                    recreationRateStatData = statService.getRecreationRateStatPerDays(categoryId)
                    categoryTimeStatData = statService.getCategoryTimeStatDataPerDays(categoryId)
                }
                StatPeriod.WEEK -> {
                    allowStatData = statService.getAllowStatPerWeeks(categoryId)
                    timeStatDate = statService.getTimeStatPerWeeks(categoryId)
                    recreationRateStatData = statService.getRecreationRateStatPerWeeks(categoryId)
                    categoryTimeStatData = statService.getCategoryTimeStatDataPerWeeks(categoryId)
                }
                StatPeriod.MONTH -> {
                    allowStatData = statService.getAllowStatPerMonths(categoryId)
                    timeStatDate = statService.getTimeStatPerMonths(categoryId)
                    recreationRateStatData = statService.getRecreationRateStatPerMonths(categoryId)
                    categoryTimeStatData = statService.getCategoryTimeStatDataPerMonths(categoryId)
                }
                else -> {
                    Logger.log(logTag, "Stat data not loaded")
                    return false
                }
            }

            Logger.log(logTag, "Stat data loaded")
            return true
        }

        override fun onPostExecute(result: Boolean) {
            // requireContext and getString throw once the fragment is detached, so the charts are
            // built only when it is still added.
            if (!result || !isAdded) {
                return
            }

            // The period picks the chart classes; the time chart comes from the stat.chart package
            // and uses stacked data, while the recreation rate charts pass an extra true argument
            // that the allow charts do not.
            val timeBarStatChart: StatBarChart?
            val allowBarChart: BaseBarChart?
            val recreationRateChart: BaseBarChart?
            val pieChart: PieChartData?
            if (statPeriod === StatPeriod.DAY) {
                allowBarChart = DayBarChart(
                    getBarData(allowStatData, getString(R.string.stat_allow_label)),
                    allowStatData
                )

                timeBarStatChart = stat.chart.DayBarChart(
                    getStackedBarData(timeStatDate),
                    timeStatDate
                )

                recreationRateChart = DayBarChart(
                    getBarData(recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    recreationRateStatData,
                    true
                )

                pieChart = DayPieChartData(getPieData(categoryTimeStatData), categoryTimeStatData, categoryDescription)
            } else if (statPeriod === StatPeriod.WEEK) {
                allowBarChart = WeekBarChart(
                    getBarData(allowStatData, getString(R.string.stat_allow_label)),
                    allowStatData
                )

                timeBarStatChart = stat.chart.WeekBarChart(
                    getStackedBarData(timeStatDate),
                    timeStatDate
                )

                recreationRateChart = WeekBarChart(
                    getBarData(recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    recreationRateStatData,
                    true
                )

                pieChart = WeekPieChartData(getPieData(categoryTimeStatData), categoryTimeStatData, categoryDescription)
            } else if (statPeriod === StatPeriod.MONTH) {
                allowBarChart = MonthBarChart(
                    getBarData(allowStatData, getString(R.string.stat_allow_label)),
                    allowStatData
                )

                timeBarStatChart = stat.chart.MonthBarChart(
                    getStackedBarData(timeStatDate),
                    timeStatDate
                )

                recreationRateChart = MonthBarChart(
                    getBarData(recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    recreationRateStatData,
                    true
                )

                pieChart = MonthPieChartData(getPieData(categoryTimeStatData), categoryTimeStatData, categoryDescription)
            } else {
                // doInBackground returns false for these same periods, so a load started with
                // execute(statPeriod) does not reach this branch; it still assigns each val, as
                // Kotlin requires on every path.
                Logger.log(logTag, "Stat data not loaded")
                allowBarChart = null
                timeBarStatChart = null
                recreationRateChart = null
                pieChart = null
            }

            // Final order is time chart, ad, recreation rate, allow, pie, ad, and each row is
            // skipped when its value is null.
            if (timeBarStatChart != null) {
                items.add(ChartItem(timeBarStatChart))
            }

            // nativeAds is read again for the second ad slot, and each read can give a different
            // ad or null.
            val timeTopNativeAd = nativeAds
            if (timeTopNativeAd != null) {
                items.add(AdItem(timeTopNativeAd))
            }

            if (recreationRateChart != null) {
                items.add(ChartItem(recreationRateChart))
            }

            if (allowBarChart != null) {
                items.add(ChartItem(allowBarChart))
            }

            if (pieChart != null) {
                items.add(ChartItem(pieChart))
            }

            val categoryNativeAd = nativeAds
            if (categoryNativeAd != null) {
                items.add(AdItem(categoryNativeAd))
            }

            chartRecycler?.adapter?.notifyDataSetChanged()
            // Only this success path stops the spinner; a failed or detached load returns earlier
            // and leaves the spinner as it was.
            mSwipeRefreshLayout?.isRefreshing = false

        }
    }

    /**
     * Gives entries x positions from 1 upward in list order, for example three entries become bars
     * at 1, 2 and 3. Each entry's values array becomes the bar's y values, so an array with
     * several values makes a stacked bar. An empty list gives an empty set.
     */
    private fun getDataSet(data: List<StatEntry>): BarDataSet {
        val barEntries: MutableList<BarEntry> = ArrayList()
        var i = 0f

        for (entry in data) {
            barEntries.add(BarEntry(++i, entry.values))
        }

        val barDataSet = BarDataSet(barEntries, "")
        barDataSet.valueTextSize = 9f
        return barDataSet
    }

    /**
     * Single-series bars in the theme's primary colour with highlighting off; the label is the
     * legend text passed in.
     */
    private fun getBarData(data: List<StatEntry>, label: String): BarData {
        val dataSet = getDataSet(data)
        dataSet.label = label
        dataSet.isHighlightEnabled = false

        dataSet.color = resolveThemeColor(requireContext(), R.attr.colorPrimary)

        val barData = BarData(dataSet)
        barData.setValueTextColor(resolveThemeColor(requireContext(), R.attr.appText))

        return barData
    }

    private fun getStackedBarData(data: List<StatEntry>): BarData {
        val dataSet = getDataSet(data)
        dataSet.isHighlightEnabled = false
        dataSet.label = getString(R.string.stat_time_label)
        // Stack index 0 is labelled break and index 1 work, so each entry's values must come in
        // that order; the colours below use the same indices.
        dataSet.stackLabels = arrayOf(getString(R.string.stat_break), getString(R.string.stat_work))

        val colors = IntArray(2)
        colors[0] = resolveThemeColor(requireContext(), R.attr.colorPrimaryVariant)
        colors[1] = resolveThemeColor(requireContext(), R.attr.colorPrimary)
        dataSet.setColors(*colors)

        val barData = BarData(dataSet)
        barData.setValueTextColor(resolveThemeColor(requireContext(), R.attr.appText))
        barData.setValueFormatter(ChartValueFormatter(context))

        return barData
    }

    /**
     * Makes one slice per entry from only its first value, labelled with the entry label. An entry
     * with an empty values array would throw here. Slice colours come from the colors_material
     * array resource.
     */
    private fun getPieData(data: List<StatEntry>): PieData {
        val pieValues: MutableList<PieEntry> = ArrayList()
        for (entry in data) {
            pieValues.add(PieEntry(entry.values[0], entry.label))
        }

        val dataSet = PieDataSet(pieValues, null)
        val colors = requireContext().resources.getIntArray(R.array.colors_material)
        dataSet.setColors(*colors)
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0.0f, 40f)
        dataSet.selectionShift = 5f

        // This local shadows the data parameter; from here on data is the PieData being returned.
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)

        return data
    }

    /**
     * Gives null unless ads are enabled and a native ad is ready; otherwise it returns whatever
     * adsService hands out.
     */
    private val nativeAds: NativeAd?
        get() {
            if (!adsService.isAdsEnabled() || !adsService.isNativeAdReady()) {
                return null
            }

            return adsService.getNativeAd()
        }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param statPeriod statistic period (DAY, WEEK, MONTH)
         * @return A new instance of fragment CategoryStatChartListFragment.
         */
        @JvmStatic
        fun newInstance(statPeriod: StatPeriod, categoryId: String): CategoryStatChartListFragment {
            // Uses the default adsService argument; the period and id travel in the arguments
            // bundle, which onCreate reads back.
            val categoryStatChartListFragment = CategoryStatChartListFragment()

            val args = Bundle()
            args.putString(ARG_CATEGORY_ID, categoryId)
            args.putSerializable(ARG_STAT_PERIOD, statPeriod)

            categoryStatChartListFragment.arguments = args
            return categoryStatChartListFragment
        }
    }
}
