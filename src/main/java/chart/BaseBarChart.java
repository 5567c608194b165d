/*
 * Builds the shared bar chart view for the period charts. createView makes a BarChart from the
 * chart data held by ChartItem, sets zooming by screen orientation, and themes the legend and axes
 * with the secondary color. The left axis shows percentages from zero and is capped at 100 unless
 * the item is highlighted; the right axis is hidden. Subclasses call createView first and then
 * narrow the visible range.
 */
package chart;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

import app.chart.ChartItem;
import formatter.LabelFormatter;
import app.ui.ThemeHelper;
import stat.StatEntry;

import org.fentazo.workresttimer.App;
import org.fentazo.workresttimer.R;

public abstract class BaseBarChart extends ChartItem {

    public BaseBarChart(ChartData<?> cd, List<? extends StatEntry> stats) {
        super(cd, stats);
    }

    public BaseBarChart(ChartData<?> cd, List<? extends StatEntry> stats, boolean highlight) {
        super(cd, stats, highlight);
    }

    @Override
    public int getViewType() {
        // Every subclass shown keeps this value, so they all report the same view type.
        return 0;
    }

    @Override
    public View createView(int position, Context context) {
        BarChart chart = new BarChart(context);
        chart.getDescription().setEnabled(false);
        // The cast assumes the item was built with BarData; any other ChartData fails here with
        // ClassCastException.
        chart.setData(((BarData) data));

        chart.setDrawBorders(false);

        // Orientation is read from the application context, not the one passed in. In portrait the
        // view is centered and zoomed toward x equal to the entry count, so with 30 entries it
        // opens near x = 30 at the right end, and vertical pinch is disabled.
        if (App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chart.setScaleYEnabled(true);
        } else {
            chart.centerViewTo(data.getEntryCount(), 0f, YAxis.AxisDependency.RIGHT);
            chart.zoom(200, 0f, data.getEntryCount(), 0, YAxis.AxisDependency.RIGHT);
            chart.setScaleYEnabled(false);
        }

        // Legend
        Legend legend = chart.getLegend();
        legend.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        // X axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new LabelFormatter(entries));
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        // left axis
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setAxisMinimum(0f);
        // Highlighted items leave the top of the axis to the library's automatic range.
        if (!highlighted) {
            yLeft.setAxisMaximum(100f);
        }
        yLeft.setValueFormatter(new PercentFormatter());
        yLeft.setGranularityEnabled(true);
        yLeft.setDrawGridLines(false);
        yLeft.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        // disable right axis
        chart.getAxisRight().setEnabled(false);

        return chart;
    }
}
