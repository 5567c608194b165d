/*
 * Shows the statistics charts for one period as a scrollable list with pull-to-refresh.
 * newInstance stores the period in the arguments, onCreate reads it back, and onCreateView builds
 * the views, creates a view model keyed to that period and observes its stats. Each successful
 * result goes through renderStatsList, which turns the payload's entry lists into chart data with
 * the getXxxData helpers. It wraps them in period-specific chart objects and hands them, mixed
 * with native ads, to the adapter. The swipe spinner follows the resource status, and a swipe asks
 * the view model to fetch again.
 */
package org.fentazo.workresttimer.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.AdsService
import chart.BaseBarChart
import chart.DayBarChart
import chart.MonthBarChart
import chart.WeekBarChart
import chartlist.ChartListAdapter
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.gms.ads.nativead.NativeAd
import formatter.ChartValueFormatter
import linechart.LineStat
import listitem.AdItem
import listitem.ChartItem
import listitem.ListItem
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.data.sync.api.pojo.StatsPayloadDto
import org.fentazo.workresttimer.data.sync.api.pojo.model.StatsViewModel
import org.fentazo.workresttimer.data.sync.api.pojo.model.StatsViewModelFactory
import org.fentazo.workresttimer.stat.StatPeriod
import piechart.DayPieChartData
import piechart.MonthPieChartData
import piechart.PieChartData
import piechart.WeekPieChartData
import resource.ResourceStatus
import stat.chart.DayBarChart as DayStatBarChart
import stat.chart.MonthBarChart as MonthStatBarChart
import stat.chart.StatBarChart
import stat.chart.WeekBarChart as WeekStatBarChart
import stat.StatEntry
import app.ui.ThemeHelper
import app.logging.Logger
import java.util.ArrayList

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which the system uses when it recreates the fragment.
 */
class ChartListFragment(
    private val adsService: AdsService = AdsService.getInstance(App.getContext())
) : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreateView; nothing may use it before the view exists.
     */
    private lateinit var adapter: ChartListAdapter
    private lateinit var chartRecycler: RecyclerView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Assigned only in onCreate and only when arguments exist, so the fragment must be built
     * through newInstance or setUpViewModel will fail on the uninitialized property.
     */
    private lateinit var statPeriod: StatPeriod

    /**
     * Created in setUpViewModel; both the observer and onRefresh depend on it.
     */
    private lateinit var statsViewModel: StatsViewModel

    /**
     * Builds single-series bar data with theme colours for bars and value text; highlighting is
     * off so tapping a bar changes nothing.
     */
    private fun getBarData(list: List<StatEntry>, label: String): BarData {
        val dataSet: BarDataSet = getBarDataSet(list)
        dataSet.label = label
        dataSet.isHighlightEnabled = false
        dataSet.color = ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimary)

        val barData = BarData(dataSet)
        barData.setValueTextColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.appText))

        return barData
    }

    /**
     * X positions start at 1 and step by 1 in list order; for three entries the bars sit at x = 1,
     * 2, 3. Each BarEntry takes the whole values array, so an entry with several values becomes a
     * stacked bar. An empty list gives an empty data set.
     */
    private fun getBarDataSet(list: List<StatEntry>): BarDataSet {
        val barEntries = mutableListOf<BarEntry>()
        var start = 0f
        for (statData in list) {
            start += 1f
            barEntries.add(BarEntry(start, statData.values))
        }

        val dataSet = BarDataSet(barEntries, "")
        dataSet.valueTextSize = 9f
        return dataSet
    }

    /**
     * Same entries as the bar helper, drawn as a smoothed, filled line in the primary theme
     * colour, with highlighting off.
     */
    private fun getLineData(list: List<StatEntry>, label: String): LineData {
        val dataSet: LineDataSet = getLineDataSet(list)
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER

        dataSet.cubicIntensity = 0.2f
        dataSet.setDrawFilled(true)
        dataSet.setDrawCircles(false)
        dataSet.lineWidth = 1.8f
        dataSet.circleRadius = 4f
        dataSet.setCircleColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimary))
        dataSet.highLightColor = Color.rgb(244, 117, 117)
        dataSet.setFillColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimary))
        dataSet.fillAlpha = 100
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.label = label
        dataSet.isHighlightEnabled = false
        dataSet.color = ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimary)

        val lineData = LineData(dataSet)
        lineData.setValueTextColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.appText))

        return lineData
    }

    /**
     * Points are BarEntry objects, which are Entry subclasses; built from an array, their y is the
     * sum of the values. For example, a first entry with values [2, 3] becomes the point (1, 5).
     */
    private fun getLineDataSet(list: List<StatEntry>): LineDataSet {
        val barEntries = mutableListOf<Entry>()
        var start = 0f

        for (statData in list) {
            start += 1f
            barEntries.add(BarEntry(start, statData.values))
        }

        val dataSet = LineDataSet(barEntries, "")
        dataSet.valueTextSize = 9f

        return dataSet
    }

    /**
     * Returns an ad only when ads are both enabled and loaded, otherwise null, so callers simply
     * skip the ad slot.
     */
    private fun getNativeAds(): NativeAd? {
        return if (adsService.isEnabled() && adsService.isLoaded()) {
            adsService.getNativeAd()
        } else null
    }

    /**
     * Only the first value of each entry is used, so every entry needs at least one value. The
     * entry label names the slice.
     */
    private fun getPieData(list: List<StatEntry>): PieData {
        val entries = mutableListOf<PieEntry>()

        for (categoryTime in list) {
            entries.add(PieEntry(categoryTime.values[0], categoryTime.label))
        }

        val dataSet = PieDataSet(entries, null)

        // Slice colours come from a resource array and are applied to the slices in order.
        val colors = requireContext().resources.getIntArray(R.array.colors_material)
        dataSet.setColors(*colors)
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        val data = PieData(dataSet)
        // Values are shown through PercentFormatter in white on the coloured slices.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)
        return data
    }

    /**
     * Builds the work/break chart; the stack labels and colours are matched by position within
     * each entry's values array.
     */
    private fun getStackedBarData(list: List<StatEntry>): BarData {
        val dataSet: BarDataSet = getBarDataSet(list)

        dataSet.isHighlightEnabled = false
        dataSet.label = getString(R.string.stat_time_label)
        // Index 0 of each values array is labelled as break and index 1 as work, so the payload
        // must keep that order.
        dataSet.stackLabels = arrayOf(getString(R.string.stat_break), getString(R.string.stat_work))
        // Break uses the variant colour and work the primary colour, in the same order as the
        // stack labels.
        val colors = intArrayOf(
            ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimaryVariant),
            ThemeHelper.resolveThemeColor(requireContext(), R.attr.colorPrimary)
        )
        dataSet.setColors(*colors)

        val barData = BarData(dataSet)
        barData.setValueTextColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.appText))
        barData.setValueFormatter(ChartValueFormatter(context))

        return barData
    }

    /**
     * The period picks the concrete chart classes; only DAY builds the two rating line charts, so
     * for WEEK and MONTH they stay null and are left out.
     */
    private fun renderStatsList(dto: StatsPayloadDto) {
        var allowChart: BaseBarChart? = null
        var ratingPlaceChart: LineStat? = null
        var pieChart: PieChartData? = null
        var ratingScoreChart: LineStat? = null
        var stackedChart: StatBarChart? = null
        var recreationRateChart: BaseBarChart? = null

        // All three branches fill the four shared charts from the same payload lists, differing
        // only in the wrapper class.
        when (statPeriod) {
            StatPeriod.DAY -> {
                allowChart = DayBarChart(
                    getBarData(dto.allowStatData, getString(R.string.stat_allow_label)),
                    dto.allowStatData
                )
                stackedChart =
                    DayStatBarChart(getStackedBarData(dto.timeStatDate), dto.timeStatDate)
                recreationRateChart = DayBarChart(
                    getBarData(dto.recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    dto.recreationRateStatData,
                    true
                )
                pieChart = DayPieChartData(getPieData(dto.categoryTimeStatData), dto.categoryTimeStatData, false)
                ratingScoreChart = LineStat(
                    getLineData(dto.ratingScoreHistory, getString(R.string.stat_rating_scrore_label)),
                    dto.ratingScoreHistory
                )
                ratingPlaceChart = LineStat(
                    getLineData(dto.ratingPlaceHistory, getString(R.string.stat_rating_place_label)),
                    dto.ratingPlaceHistory
                )
            }
            StatPeriod.WEEK -> {
                allowChart = WeekBarChart(
                    getBarData(dto.allowStatData, getString(R.string.stat_allow_label)),
                    dto.allowStatData
                )
                stackedChart =
                    WeekStatBarChart(getStackedBarData(dto.timeStatDate), dto.timeStatDate)
                recreationRateChart = WeekBarChart(
                    getBarData(dto.recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    dto.recreationRateStatData,
                    true
                )
                pieChart =
                    WeekPieChartData(getPieData(dto.categoryTimeStatData), dto.categoryTimeStatData, false)
            }
            StatPeriod.MONTH -> {
                allowChart = MonthBarChart(
                    getBarData(dto.allowStatData, getString(R.string.stat_allow_label)),
                    dto.allowStatData
                )
                stackedChart =
                    MonthStatBarChart(getStackedBarData(dto.timeStatDate), dto.timeStatDate)
                recreationRateChart = MonthBarChart(
                    getBarData(dto.recreationRateStatData, getString(R.string.stat_recreation_rate_label)),
                    dto.recreationRateStatData,
                    true
                )
                pieChart =
                    MonthPieChartData(getPieData(dto.categoryTimeStatData), dto.categoryTimeStatData, false)
            }
        }

        // The list order is fixed: stacked time chart, an optional ad, recreation rate, allow,
        // category pie, a second optional ad, then the rating charts.
        val items: MutableList<ListItem> = mutableListOf()
        items.add(ChartItem(stackedChart))
        // getNativeAds is asked separately for each ad slot, so either slot may be empty.
        getNativeAds()?.let { items.add(AdItem(it)) }
        items.add(ChartItem(recreationRateChart))
        items.add(ChartItem(allowChart))
        items.add(ChartItem(pieChart))
        getNativeAds()?.let { items.add(AdItem(it)) }
        // Rating charts are added only when they exist and their ChartItem reports isVisible.
        ratingScoreChart?.let {
            val chartItem = ChartItem(it)
            if (chartItem.isVisible) {
                items.add(chartItem)
            }
        }
        ratingPlaceChart?.let {
            val chartItem = ChartItem(it)
            if (chartItem.isVisible) {
                items.add(chartItem)
            }
        }

        // notifyDataSetChanged makes the RecyclerView rebind every row after the new list is set.
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        Logger.log(TAG, "items: $items")
    }

    /**
     * The provider is scoped to this fragment, so the same view model instance is returned when
     * the view is rebuilt; the factory passes in the period.
     */
    private fun setUpViewModel() {
        val factory = StatsViewModelFactory(statPeriod)
        statsViewModel = ViewModelProvider(this, factory).get(StatsViewModel::class.java)
    }

    private fun setupStatsObserver() {
        // Observing with the view's lifecycle drops the observer when the view is destroyed, and
        // each new view registers a fresh one.
        statsViewModel.stats.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // A success with null data only stops the spinner and leaves the current list
                    // in place.
                    resource.data?.let { renderStatsList(it) }
                    mSwipeRefreshLayout.isRefreshing = false
                }
                ResourceStatus.LOADING -> {
                    mSwipeRefreshLayout.isRefreshing = true
                }
                ResourceStatus.ERROR -> {
                    // On error the spinner stops and the earlier list stays on screen.
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(requireContext(), "Failed to load stats", Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The cast and !! throw if the bundle lacks the period key.
            statPeriod = (requireArguments().getSerializable(ARG_STAT_PERIOD) as StatPeriod?)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All views and the adapter are set up before the observer is attached, so the first
        // delivered result has a list to fill.
        val view = inflater.inflate(R.layout.fragment_chart_list, container, false)

        mSwipeRefreshLayout = view.findViewById(R.id.stat_swipe_container)
        chartRecycler = view.findViewById(R.id.stat_recycler)
        // The adapter starts with no items; rows appear when the first successful result is
        // rendered.
        adapter = ChartListAdapter(ArrayList())
        chartRecycler.adapter = adapter

        // A swipe calls onRefresh below; the colours cycle through the spinner animation.
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // The view model must exist before setupStatsObserver, which reads statsViewModel.
        setUpViewModel()
        setupStatsObserver()

        return view
    }

    override fun onRefresh() {
        // The result comes back through the stats observer, which also turns the spinner on and
        // off.
        statsViewModel.fetch()
    }

    companion object {
        private val TAG = ChartListFragment::class.java.name
        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private const val ARG_STAT_PERIOD = "statPeriod"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment ChartListFragment.
         */
        @JvmStatic
        fun newInstance(statPeriod: StatPeriod): ChartListFragment {
            // The period goes into the arguments bundle rather than a field, so it is still there
            // when the system recreates the fragment.
            val fragment = ChartListFragment()
            val args = Bundle()
            args.putSerializable(ARG_STAT_PERIOD, statPeriod)
            fragment.arguments = args
            return fragment
        }
    }
}
