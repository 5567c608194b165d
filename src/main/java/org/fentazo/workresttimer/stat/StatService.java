/*
 * Declares four kinds of series (allow, category time, recreation rate and time), each at three
 * granularities, returned as DayStat, WeekStat or MonthStat lists. Every method comes in a form
 * that takes a categoryId and a Root form that takes nothing, so callers pick the form by whether
 * a category is selected. realStatIsAvailable tells a caller whether the series reflect recorded
 * work, and it can be asked before any of the others.
 */
package org.fentazo.workresttimer.stat;

import java.util.List;

import chart.DayStat;
import chart.MonthStat;
import chart.WeekStat;

/**
 * Statistics series per day, week and month, for one category (with its subcategories) or for
 * all categories (the Root methods).
 */
public interface StatService {

    List<DayStat> getAllowStatPerDays(String categoryId);

    List<WeekStat> getAllowStatPerWeeks(String categoryId);

    List<MonthStat> getAllowStatPerMonths(String categoryId);

    List<DayStat> getCategoryTimeStatDataPerDays(String categoryId);

    List<WeekStat> getCategoryTimeStatDataPerWeeks(String categoryId);

    List<MonthStat> getCategoryTimeStatDataPerMonths(String categoryId);

    List<DayStat> getRecreationRateStatPerDays(String categoryId);

    List<WeekStat> getRecreationRateStatPerWeeks(String categoryId);

    List<MonthStat> getRecreationRateStatPerMonths(String categoryId);

    List<DayStat> getTimeStatPerDays(String categoryId);

    List<WeekStat> getTimeStatPerWeeks(String categoryId);

    List<MonthStat> getTimeStatPerMonths(String categoryId);

    /**
     * The Root methods mirror the twelve above one for one, with Root inserted after get.
     */
    List<DayStat> getRootAllowStatPerDays();

    List<WeekStat> getRootAllowStatPerWeeks();

    List<MonthStat> getRootAllowStatPerMonths();

    List<DayStat> getRootCategoryTimeStatDataPerDays();

    List<WeekStat> getRootCategoryTimeStatDataPerWeeks();

    List<MonthStat> getRootCategoryTimeStatDataPerMonths();

    List<DayStat> getRootRecreationRateStatPerDays();

    List<WeekStat> getRootRecreationRateStatPerWeeks();

    List<MonthStat> getRootRecreationRateStatPerMonths();

    List<DayStat> getRootTimeStatPerDays();

    List<WeekStat> getRootTimeStatPerWeeks();

    List<MonthStat> getRootTimeStatPerMonths();

    /** True when there is finished work to compute from; otherwise the series are demo data. */
    boolean realStatIsAvailable();
}
