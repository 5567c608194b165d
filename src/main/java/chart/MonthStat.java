/*
 * Ties one month's statistic values, and optionally a category name, to its month. getPeriod
 * returns the month for labels, and compareTo orders by it.
 */
package chart;

import org.fentazo.workresttimer.objects.activity.ActivityMonth;

import stat.StatEntry;

/**
 * Statistics values of one month. Sorted by month, earliest first.
 */
public class MonthStat extends StatEntry implements Comparable<MonthStat> {

    private final ActivityMonth month;

    /**
     * Without a category, the name passed up to the parent is null.
     */
    public MonthStat(ActivityMonth month, float[] values) {
        this(month, values, null);
    }

    public MonthStat(ActivityMonth month, float[] values, String categoryName) {
        super(values, categoryName);
        this.month = month;
    }

    @Override
    public ActivityMonth getPeriod() {
        return month;
    }

    @Override
    public int compareTo(MonthStat another) {
        return month.compareTo(another.month);
    }
}
