/*
 * Week-period bar chart: it reports StatPeriod.WEEK and adds a minimum visible x range to the
 * chart the base class builds.
 */
package stat.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import org.fentazo.workresttimer.stat.StatPeriod;

import stat.StatEntry;

public class WeekBarChart extends StatBarChart {
    public WeekBarChart(final ChartData<?> data, final List<StatEntry> entries) {
        super(data, entries);
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.WEEK;
    }

    @Override
    public View createView(final int position, final Context context) {
        final BarChart chartView = (BarChart) super.createView(position, context);
        // Keeps at least three week bars visible at maximum zoom; this is set after the base
        // class's portrait zoom of 200.
        chartView.setVisibleXRangeMinimum(3f);
        return chartView;
    }
}
