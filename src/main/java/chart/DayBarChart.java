/*
 * Day variant of the base bar chart: it reports StatPeriod.DAY and, once the base view is built,
 * stops the user zooming in past 4.8 x units.
 */
package chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import stat.StatEntry;

import org.fentazo.workresttimer.stat.StatPeriod;

public class DayBarChart extends BaseBarChart {

    public DayBarChart(ChartData<?> cd, List<StatEntry> stats) {
        super(cd, stats);
    }

    public DayBarChart(ChartData<?> cd, List<StatEntry> stats, boolean highlight) {
        super(cd, stats, highlight);
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.DAY;
    }

    @Override
    public View createView(int position, Context context) {
        BarChart chart = (BarChart) super.createView(position, context);
        // 24f / 5 evaluates to 4.8 x units; this runs after super has already set the data.
        chart.setVisibleXRangeMinimum(24f / 5);
        return chart;
    }
}
