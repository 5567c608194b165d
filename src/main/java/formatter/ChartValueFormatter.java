/*
 * Turns chart values in milliseconds into hour-and-minute text, using a format string read once
 * from resources.
 */
package formatter;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.fentazo.workresttimer.R;

/**
 * Values of the time charts: a duration in milliseconds shown as hours and minutes, e.g.
 * 5400000 as "1h 30m".
 */
public class ChartValueFormatter extends ValueFormatter {

    private final String format;

    public ChartValueFormatter(Context context) {
        this.format = context.getString(R.string.stat_value_duration);
    }

    @Override
    public String getFormattedValue(float value) {
        // The float is cut to whole milliseconds and then to whole minutes, so 3599999 shows as 0
        // hours and 59 minutes.
        long minutes = TimeUnit.MILLISECONDS.toMinutes((long) value);
        return String.format(Locale.getDefault(), format, minutes / 60, minutes % 60);
    }
}
