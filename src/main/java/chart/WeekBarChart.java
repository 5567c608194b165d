/*
 * Week variant of the base bar chart: it reports StatPeriod.WEEK and keeps the same three-unit
 * minimum visible range as the month chart.
 */
package chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import stat.StatEntry;

import org.fentazo.workresttimer.stat.StatPeriod;

public class WeekBarChart extends BaseBarChart {

    public WeekBarChart(ChartData<?> cd, List<StatEntry> stats) {
        super(cd, stats);
    }

    public WeekBarChart(ChartData<?> cd, List<StatEntry> stats, boolean highlight) {
        super(cd, stats, highlight);
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.WEEK;
    }

    @Override
    public View createView(int position, Context context) {
        BarChart chart = (BarChart) super.createView(position, context);
        // Keeps at least three x units on screen however far the user zooms; it must follow
        // super.createView, which attaches the data.
        chart.setVisibleXRangeMinimum(3f);
        return chart;
    }
}
