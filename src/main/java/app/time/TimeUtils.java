/*
 * Collects calendar helpers: the current time, the default daily reminder time, and a
 * seconds-with-milliseconds text. Each call returns a new Calendar, so a caller may change it
 * without affecting others.
 */
package app.time;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public final class TimeUtils {
    /** The daily reminder rings at 09:00 unless the user picks another time. */
    private static final int DEFAULT_DAILY_REMINDER_HOUR = 9;

    private TimeUtils() {
    }

    /**
     * Called once at process start. java.time carries its own zone data here, so there is
     * nothing to load.
     */
    public static void init(Context context) {
    }

    public static Calendar currentTime() {
        return Calendar.getInstance();
    }

    /** Today at the default reminder hour, in the device's time zone. */
    public static Calendar defaultDailyReminderTime() {
        // The date is left as today, so after 09:00 the returned time has already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_DAILY_REMINDER_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** An elapsed time in milliseconds as seconds with milliseconds, e.g. 1234 gives "1.234 s". */
    public static String format(long elapsedMillis) {
        // Locale.ROOT keeps the dot as the separator in every locale, and %03d pads the remainder,
        // so 5 gives "0.005 s".
        return String.format(Locale.ROOT, "%d.%03d s", elapsedMillis / 1000, elapsedMillis % 1000);
    }
}
