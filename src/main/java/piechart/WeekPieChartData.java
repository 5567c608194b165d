/*
 * Adds only getPeriod, returning StatPeriod.WEEK. The two constructors forward the data and the
 * entries, together with either the highlighted flag or the centre label, to PieChartData without
 * change.
 */
package piechart;

import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import org.fentazo.workresttimer.stat.StatPeriod;

import stat.StatEntry;

/**
 * Pie chart row for the week period.
 */
public class WeekPieChartData extends PieChartData {

    public WeekPieChartData(ChartData<?> cd, List<? extends StatEntry> entries, boolean highlighted) {
        super(cd, entries, highlighted);
    }

    public WeekPieChartData(ChartData<?> cd, List<? extends StatEntry> entries, String label) {
        super(cd, entries, label);
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.WEEK;
    }
}
