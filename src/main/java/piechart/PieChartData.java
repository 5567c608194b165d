/*
 * Turns a ChartItem's data into a PieChart view. createView builds a new chart on every call,
 * casts data to PieData and uses label as the centre text, so the subclasses only choose the
 * StatPeriod. Passing non-pie ChartData to a constructor fails only later, with a
 * ClassCastException when the view is built.
 */
package piechart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

import app.chart.ChartItem;
import app.ui.ThemeHelper;
import stat.StatEntry;

import org.fentazo.workresttimer.R;

/**
 * Pie chart row: time per category, each slice shown as its share of the total. A label, when
 * given, is the pie's centre text (the category whose subcategories the slices are).
 */
public abstract class PieChartData extends ChartItem {

    public PieChartData(ChartData<?> cd, List<? extends StatEntry> entries, boolean highlighted) {
        super(cd, entries, highlighted);
    }

    public PieChartData(ChartData<?> cd, List<? extends StatEntry> entries, String label) {
        super(cd, entries, label);
    }

    @Override
    public int getViewType() {
        // Every PieChartData subclass shares this number, which marks the row as a pie row.
        return 2;
    }

    @Override
    public View createView(int position, Context context) {
        PieChart chart = new PieChart(context);
        chart.getDescription().setEnabled(false);
        // Slices are shown as shares of the total, for example values 30 and 90 appear as 25% and
        // 75%.
        chart.setUsePercentValues(true);
        chart.setData((PieData) data);
        chart.setCenterText(label);
        // The colour is resolved from this context's theme each time a view is built, so the
        // legend follows the current theme.
        chart.getLegend().setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));
        return chart;
    }
}
