/*
 * Labels the chart's x axis with the period text of the entry at each axis position. It reads the
 * list it was given without copying it.
 */
package formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

import stat.StatEntry;

/**
 * X-axis labels of the statistics charts: the entries sit at x = 1, 2, 3... in list order, so
 * x names the period of entry x - 1. An x with no entry gets no label.
 */
public class LabelFormatter extends ValueFormatter {

    private final List<? extends StatEntry> entries;

    public LabelFormatter(List<? extends StatEntry> entries) {
        this.entries = entries;
    }

    @Override
    public String getFormattedValue(float value) {
        // Rounding lets an in-between position still find an entry: 2.4 rounds to 2 and names
        // entry 1.
        int index = Math.round(value) - 1;
        if (index < 0 || index >= entries.size()) {
            return "";
        }
        return entries.get(index).getPeriod().toStringExtended();
    }
}
