/*
 * Ties one week's values and an optional category name to the week. getPeriod returns the week for
 * labels, and compareTo orders by it.
 */
package chart;

import org.fentazo.workresttimer.objects.activity.ActivityWeek;

import stat.StatEntry;

/**
 * Statistics values of one week. Sorted by the week's first day, earliest first.
 */
public class WeekStat extends StatEntry implements Comparable<WeekStat> {

    private final ActivityWeek week;

    /**
     * This constructor passes a null category name up to the parent.
     */
    public WeekStat(ActivityWeek week, float[] values) {
        this(week, values, null);
    }

    public WeekStat(ActivityWeek week, float[] values, String categoryName) {
        super(values, categoryName);
        this.week = week;
    }

    @Override
    public ActivityWeek getPeriod() {
        return week;
    }

    @Override
    public int compareTo(WeekStat another) {
        return week.compareTo(another.week);
    }
}
