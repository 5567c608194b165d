/*
 * Builds the four chart rows of the statistics lists from StatServiceImpl's root series and runs
 * them through ChartListAdapter in a RecyclerView. The RecyclerView is laid out off screen, and
 * each row's chart is then checked. Each series becomes bar or pie data, while the chart wrapper
 * keeps the same StatEntry list, so the x-axis labels can be compared with the entries' periods.
 * The last loop draws every chart onto a bitmap at its laid-out size.
 */
package org.fentazo.workresttimer.stat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chart.WeekBarChart
import chartlist.ChartListAdapter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import listitem.ChartItem
import listitem.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import piechart.DayPieChartData
import stat.StatEntry

/** The chart rows of the statistics lists, built from the (demo) series as the pages build them. */
@RunWith(RobolectricTestRunner::class)
class StatChartRowsTest {

    /**
     * Bars sit at x = 1, 2, … in list order, with all of an entry's values stacked on one bar. So
     * x = 1f is the first entry's period, and x = size + 1 lies past the last bar.
     */
    private fun bars(list: List<StatEntry>) =
        BarData(BarDataSet(list.mapIndexed { i, s -> BarEntry(i + 1f, s.values) }, "label"))

    @Test
    fun rowsShowTheirSeriesLabelledByPeriod() {
        val context = RuntimeEnvironment.getApplication()
        val service = StatServiceImpl()
        val allow: List<StatEntry> = service.rootAllowStatPerWeeks
        val rate: List<StatEntry> = service.rootRecreationRateStatPerWeeks
        val time: List<StatEntry> = service.rootTimeStatPerMonths
        val perCategory: List<StatEntry> = service.rootCategoryTimeStatDataPerDays
        // Each pie slice takes only the first value of its entry, plus the entry's label.
        val pie = PieData(PieDataSet(perCategory.map { PieEntry(it.values[0], it.label) }, null))
        val items = mutableListOf<ListItem>(
            ChartItem(WeekBarChart(bars(allow), allow)),
            ChartItem(WeekBarChart(bars(rate), rate, true)),
            ChartItem(stat.chart.MonthBarChart(bars(time), time)),
            ChartItem(DayPieChartData(pie, perCategory, "Work"))
        )
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = ChartListAdapter(items)
        // RecyclerView only creates rows that fit in its size, so an exact 480 × 4000 px is
        // measured and laid out by hand, leaving room for all four rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 4000)
        // Each row is a ViewGroup whose first child is the chart view.
        val charts = (0 until recycler.childCount).map { (recycler.getChildAt(it) as ViewGroup).getChildAt(0) }
        assertEquals(4, charts.size)

        val allowChart = charts[0] as BarChart
        // assertSame checks that the row shows the very data object built above.
        assertSame((items[0] as ChartItem).chart.data, allowChart.data)
        assertEquals(allow[0].period.toStringExtended(), allowChart.xAxis.valueFormatter.getAxisLabel(1f, allowChart.xAxis))
        // A position past the last bar is labelled with empty text.
        assertEquals("", allowChart.xAxis.valueFormatter.getAxisLabel(allow.size + 1f, allowChart.xAxis))
        // shares stop at 100 %, recreation rates may pass it
        assertEquals(100f, allowChart.axisLeft.axisMaximum)
        assertNull((charts[1] as BarChart).axisLeft.axisMaximum)
        assertEquals(time[1].period.toString(),
            (charts[2] as BarChart).xAxis.valueFormatter.getAxisLabel(2f, (charts[2] as BarChart).xAxis))
        assertEquals("Work", (charts[3] as PieChart).centerText)

        for (chart in charts) {
            // createBitmap needs a non-zero width and height, which the layout above gave every
            // chart.
            chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        }
    }
}
