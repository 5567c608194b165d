package linechart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

import app.chart.ChartItem;
import app.ui.ThemeHelper;
import formatter.LabelFormatter;
import stat.StatEntry;

import org.fentazo.workresttimer.R;
import org.fentazo.workresttimer.stat.StatPeriod;

/**
 * Line chart row of a per-day history (the rating score or place), labelled by day.
 */
public class LineStat extends ChartItem {

    public LineStat(ChartData<?> cd, List<? extends StatEntry> entries) {
        super(cd, entries);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.DAY;
    }

    @Override
    public View createView(int position, Context context) {
        LineChart chart = new LineChart(context);
        chart.getDescription().setEnabled(false);
        chart.setData((LineData) data);
        chart.getLegend().setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new LabelFormatter(entries));
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));

        chart.getAxisLeft().setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.colorSecondary));
        chart.getAxisRight().setEnabled(false);
        return chart;
    }
}
