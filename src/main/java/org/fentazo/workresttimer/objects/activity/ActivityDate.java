/*
 * Wraps a Date cut to local midnight, so equality, hashing and ordering compare calendar days
 * only. It formats the day with the default locale's best ddMMyy pattern, and with a short weekday
 * added in the extended form.
 */
package org.fentazo.workresttimer.objects.activity;

import android.text.format.DateFormat;

import java.time.LocalDate;
import java.time.ZoneId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Stores date fields. */
public class ActivityDate extends ActivityPeriod implements Comparable<ActivityDate> {

    /**
     * The patterns and formatters are built per instance from the locale current at construction
     * time, so a later locale change does not affect existing objects.
     */
    private final String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy");
    private final String patternWithDayWeek = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy EEEEEE");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
    private final SimpleDateFormat dateFormatWithDayWeek = new SimpleDateFormat(patternWithDayWeek, Locale.getDefault());
    private Date date;

    public ActivityDate(final Date date) {
        // Clears the time of day in the default time zone. For example, 14:35:10.250 becomes
        // 00:00:00.000 on the same day, so two moments on one day give equal ActivityDate objects.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.date = calendar.getTime();
    }

    public ActivityDate(LocalDate localDate){
        // atStartOfDay in the system zone gives the same local-midnight instant that the Date
        // constructor produces.
        this.date = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ActivityDate that = (ActivityDate) o;

        // Only the date is compared, which matches hashCode. The formatter fields are left out.
        return date.equals(that.date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    public Date instance() {
        return date;
    }

    @Override
    public String toString() {
        return dateFormat.format(date);
    }

    @Override
    public String toStringExtended() {
         return dateFormatWithDayWeek.format(date);
    }

    @Override
    public int compareTo(final ActivityDate activityDate) {
        // Returns -1, 1 or 0 by instant, so earlier days sort first.
        if (date.before(activityDate.instance())){
            return -1;
        } else if (date.after(activityDate.instance())){
            return 1;
        } else {
            return 0;
        }
    }
}
