/*
 * Ties one day's statistic values, and optionally a category name, to its date. getDate and
 * getPeriod both return that date, and ordering uses the date's own compareTo.
 */
package chart;

import org.fentazo.workresttimer.objects.activity.ActivityDate;

import stat.StatEntry;

/**
 * Statistics values of one day. Sorted by date, earliest first.
 */
public class DayStat extends StatEntry implements Comparable<DayStat> {

    private final ActivityDate date;

    /**
     * This constructor leaves the category name null.
     */
    public DayStat(ActivityDate date, float[] values) {
        this(date, values, null);
    }

    public DayStat(ActivityDate date, float[] values, String categoryName) {
        super(values, categoryName);
        this.date = date;
    }

    public ActivityDate getDate() {
        return date;
    }

    @Override
    public ActivityDate getPeriod() {
        return date;
    }

    @Override
    public int compareTo(DayStat another) {
        return date.compareTo(another.date);
    }
}
