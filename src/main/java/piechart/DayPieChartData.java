/*
 * getPeriod answers StatPeriod.DAY. Everything else, including the view type and the pie view,
 * comes from PieChartData, and both constructors hand their arguments straight through, one with a
 * highlight flag and one with a centre label.
 */
package piechart;

import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import org.fentazo.workresttimer.stat.StatPeriod;

import stat.StatEntry;

/**
 * Pie chart row for the day period.
 */
public class DayPieChartData extends PieChartData {

    public DayPieChartData(ChartData<?> cd, List<? extends StatEntry> entries, boolean highlighted) {
        super(cd, entries, highlighted);
    }

    public DayPieChartData(ChartData<?> cd, List<? extends StatEntry> entries, String label) {
        super(cd, entries, label);
    }

    @Override
    public StatPeriod getPeriod() {
        return StatPeriod.DAY;
    }
}
