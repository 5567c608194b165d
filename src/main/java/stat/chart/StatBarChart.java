/*
 * Builds a configured bar chart view from the chart data and stat entries held by ChartItem; each
 * subclass calls createView here first and then sets its own minimum visible x range. The data
 * must be a BarData or the cast in createView throws ClassCastException. Portrait and landscape
 * get different zoom and scaling set-ups.
 */
package stat.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import app.chart.ChartItem;
import app.ui.ThemeHelper;

import org.fentazo.workresttimer.App;
import org.fentazo.workresttimer.R;

import stat.StatEntry;
import formatter.LabelFormatter;

public abstract class StatBarChart extends ChartItem {
    public StatBarChart(final ChartData<?> data, final List<StatEntry> entries) {
        super(data, entries);
    }

    @Override
    public int getViewType() {
        // No subclass shown overrides this, so all of them report view type 1.
        return 1;
    }

    @Override
    public View createView(final int position, final Context context) {
        final BarChart chartView = new BarChart(context);
        chartView.getDescription().setEnabled(false);

        final BarData barData = (BarData) this.data;
        chartView.setData(barData);
        chartView.setDrawBorders(false);

        // Orientation comes from the application context, not from the context passed in.
        final Configuration configuration =
                App.getContext().getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chartView.setScaleYEnabled(true);
        } else {
            // in portrait, zoom in and scroll to the latest entries
            chartView.setScaleYEnabled(false);
            chartView.centerViewTo(this.data.getEntryCount(), 0f,
                    YAxis.AxisDependency.RIGHT);
            // Centers on x equal to the entry count, 10 for ten entries, then zooms x by 200
            // around that point.
            chartView.zoom(200f, 0f, this.data.getEntryCount(), 0f, YAxis.AxisDependency.RIGHT);
        }

        chartView.getLegend().setTextColor(ThemeHelper.resolveThemeColor(
                context, R.attr.colorSecondary
        ));

        final XAxis xAxis = chartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps x labels at whole steps, one per bar, which LabelFormatter names
        // from entries.
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(new LabelFormatter(entries));
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(
                ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        final YAxis yAxis = chartView.getAxisLeft();
        // The zero minimum still anchors bars at zero although this axis is hidden below.
        yAxis.setAxisMinimum(0f);

        yAxis.setEnabled(false);
        chartView.getAxisRight().setEnabled(false);
        chartView.setDrawValueAboveBar(true);


        return chartView;
    }
}
