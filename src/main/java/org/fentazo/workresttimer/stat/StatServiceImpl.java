/*
 * Computes chart statistics from the activities stored in Realm: the share of breaks not denied,
 * work time per category, a recreation rate, and summed work and break time. Each of these is
 * available per day, week and month, either for one category or across all data. When
 * realStatIsAvailable finds no qualifying work activity, the daily and allow methods return sample
 * lists from ExampleUtilsKt instead of querying. Otherwise activities are grouped by the
 * ActivityDate of their actual start, and daily groups are folded into ActivityMonth or
 * ActivityWeek buckets through StatUtilsKt. The time-based week and month results are aggregated
 * from the daily lists rather than queried again, and the class keeps no fields, so all state
 * lives in Realm.
 */
package org.fentazo.workresttimer.stat;

import android.util.Log;

import com.google.android.gms.common.util.CollectionUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.fentazo.workresttimer.objects.activity.Activity;
import org.fentazo.workresttimer.objects.activity.ActivityDate;
import org.fentazo.workresttimer.objects.activity.ActivityMonth;
import org.fentazo.workresttimer.objects.activity.ActivityState;
import org.fentazo.workresttimer.objects.activity.ActivityType;
import org.fentazo.workresttimer.objects.activity.ActivityWeek;
import org.fentazo.workresttimer.objects.category.Category;
import org.fentazo.workresttimer.objects.category.CategoryService;
import org.fentazo.workresttimer.settings.Settings;
import org.fentazo.workresttimer.stat.utils.ExampleUtilsKt;
import org.fentazo.workresttimer.stat.utils.MathUtils;
import org.fentazo.workresttimer.stat.utils.StatUtilsKt;

import chart.DayStat;
import chart.MonthStat;
import chart.WeekStat;

/**
 * Service to calculate statistic data.
 */
public class StatServiceImpl implements StatService {

    /**
     * Returns, per day, the percentage of the category's break activities that were not denied;
     * for example, 4 breaks with 1 denied gives 100 - 1 * 100 / 4 = 75.0.
     */
    @Override
    public List<DayStat> getAllowStatPerDays(String categoryId) {
        // Without enough recorded work the chart shows sample data rather than an empty or
        // misleading list.
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerDays();
        }

        // The try-with-resources block closes the Realm instance even if a query or a computation
        // throws; all query results are consumed inside the block.
        try (Realm realm = Realm.getDefaultInstance()) {
            // The name is applied afterwards because getPercentOfEffectiveBreak builds each
            // DayStat without one.
            String categoryName = CategoryService.getCategoryName(categoryId);

            // Counts every break activity the helper returns for this category, keyed by the day
            // of its actual start.
            HashMap<ActivityDate, Long> allAllowBreakActivitiesCount = getActivityCountByDay(
                    StatUtilsKt.getAllBreakActivityFor(categoryId, realm)
            );
            // Denied breaks are counted on the same day keys so that the two maps can be matched
            // entry by entry.
            HashMap<ActivityDate, Long> denyBreakActivitiesCount = getActivityCountByDay(
                    StatUtilsKt.getDenyBreakActivityFor(categoryId, realm)
            );

            // Each result carries one value, the rounded percentage, or 0 for a day that appears
            // only among denied breaks.
            List<DayStat> stat = getPercentOfEffectiveBreak(allAllowBreakActivitiesCount, denyBreakActivitiesCount);
            for (DayStat dayStat : stat) {
                dayStat.setCategoryName(categoryName);
            }
            // Sorting relies on the Comparable ordering of DayStat, because the list comes out of
            // HashMap iteration in no defined order.
            Collections.sort(stat);

            return stat;
        }
    }

    /**
     * Month version of the break percentage: counts are taken per ActivityMonth, so a month with
     * 20 breaks and 5 denied gives 75.0.
     */
    @Override
    public List<MonthStat> getAllowStatPerMonths(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerMonths();
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            String categoryName = CategoryService.getCategoryName(categoryId);

            // Activities are first grouped by day and then folded into months, and the count for
            // each month is the size of its merged list.
            HashMap<ActivityMonth, Long> allAllowBreakActivities = getActivityCountByMonth(
                    StatUtilsKt.getAllBreakActivityFor(categoryId, realm)
            );
            HashMap<ActivityMonth, Long> denyBreakActivities = getActivityCountByMonth(
                    StatUtilsKt.getDenyBreakActivityFor(categoryId, realm)
            );
            // Months that have denied breaks but no entry in the total map get a 0 value, as in
            // the daily version.
            List<MonthStat> stat = getPercentOfEffectiveBreakOfMonth(allAllowBreakActivities, denyBreakActivities);
            for (MonthStat monthStat : stat) {
                monthStat.setCategoryName(categoryName);
            }

            // HashMap iteration gives no order, so the months are sorted before they are returned.
            Collections.sort(stat);

            return stat;
        }
    }

    /**
     * Week version of the break percentage, bucketed by the ActivityWeek that StatUtilsKt derives
     * from each day.
     */
    @Override
    public List<WeekStat> getAllowStatPerWeeks(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerWeeks();
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            String categoryName = CategoryService.getCategoryName(categoryId);

            // The week counts come from the sizes of the lists grouped by
            // getMappedWeekActivitiesByDay.
            HashMap<ActivityWeek, Long> allAllowBreakActivities = getActivityCountByWeek(
                    StatUtilsKt.getAllBreakActivityFor(categoryId, realm)
            );
            HashMap<ActivityWeek, Long> denyBreakActivities = getActivityCountByWeek(
                    StatUtilsKt.getDenyBreakActivityFor(categoryId, realm)
            );

            // The category name is set on each WeekStat after the percentages are computed,
            // because the percentage helper creates them unnamed.
            List<WeekStat> stat = getPercentOfEffectiveBreakOfWeeks(allAllowBreakActivities, denyBreakActivities);
            for (WeekStat weekStat : stat) {
                weekStat.setCategoryName(categoryName);
            }
            Collections.sort(stat);

            return stat;
        }
    }

    /**
     * Builds one DayStat for each pair of day and direct subcategory of the given category,
     * holding the summed completion duration of the WORK activities contained in that subcategory.
     */
    @Override
    public List<DayStat> getCategoryTimeStatDataPerDays(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleCategoryTimeStatWorkPerDays();
        }

        // The list is created before the Realm is opened, so the not-found branch can return it
        // empty.
        List<DayStat> resultStat = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            Map<Category, List<Activity>> categoryListMap = new HashMap<>();
            // Only a non-deleted category with this exact id is considered; findFirst returns null
            // when none matches.
            Category category = realm.where(Category.class)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("id", categoryId)
                    .findFirst();
            // A missing category yields an empty list and a log entry, not sample data.
            if (category == null) {
                Log.e("Stat", "Category with id: " + categoryId + " not found");
                return resultStat;
            }
            // The series come from subcategories only, so activities recorded directly on the
            // parent are not listed under a separate series here; a category without subcategories
            // produces an empty result.
            for (Category cat : category.getSubCategories()) {
                // Each subcategory maps to all WORK activities the helper collects for it, which
                // is how nested levels roll up into their direct child of the requested category.
                categoryListMap.put(cat, StatUtilsKt.getAllContainedActivities(cat, ActivityType.WORK));
            }
            // The map is regrouped into day, then subcategory, then activities, so that durations
            // can be summed per day and per subcategory.
            Map<ActivityDate, Map<Category, List<Activity>>> dateListMap = getMappedActivitiesByDay(categoryListMap);
            for (Map.Entry<ActivityDate, Map<Category, List<Activity>>> dateMapEntry : dateListMap.entrySet()) {
                ActivityDate activityDate = dateMapEntry.getKey();
                Map<Category, List<Activity>> catListMap = dateMapEntry.getValue();
                for (Map.Entry<Category, List<Activity>> entry : catListMap.entrySet()) {
                    Category cat = entry.getKey();
                    List<Activity> activities = entry.getValue();
                    // The durations are accumulated as a float; for example, activities of 1500000
                    // and 600000 on the same day and subcategory give 2100000.
                    float duration = 0;
                    for (Activity activity : activities) {
                        duration += activity.getCompletionDuration();
                    }
                    // Each DayStat has a single value, and the category name is what tells apart
                    // several stats on the same day.
                    resultStat.add(new DayStat(
                            activityDate,
                            new float[]{duration},
                            cat.getName()));
                }
            }
        }

        // Sorting happens after the Realm is closed; the list holds only values copied out during
        // the loop.
        Collections.sort(resultStat);
        return resultStat;
    }

    /**
     * Month figures are summed from the daily stats, so the sample-data fallback of the daily
     * method also applies here.
     */
    @Override
    public List<MonthStat> getCategoryTimeStatDataPerMonths(String categoryId) {
        List<DayStat> dailyStats = getCategoryTimeStatDataPerDays(categoryId);

        return getCategoryTimeStatDataPerMonthsFrom(dailyStats);
    }

    /**
     * Week figures are summed per category name from the same daily stats.
     */
    @Override
    public List<WeekStat> getCategoryTimeStatDataPerWeeks(String categoryId) {
        List<DayStat> dailyStats = getCategoryTimeStatDataPerDays(categoryId);

        return getCategoryTimeStatDataPerWeeksFrom(dailyStats);
    }

    /**
     * Recreation rate per day is the actual break time compared with the break time expected for
     * the work done. With average default work 1500000, average default break 300000 and 3000000
     * of completed work, the expected break is 3000000 / 1500000 * 300000 = 600000, so 480000 of
     * completed break gives 80.0.
     */
    @Override
    public List<DayStat> getRecreationRateStatPerDays(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerDays();
        }

        // This Realm instance is opened without try-with-resources and is closed explicitly once
        // the list is built.
        Realm realm = Realm.getDefaultInstance();

        // Works on the activities the helper returns for the category, which may be of both WORK
        // and BREAK type.
        List<Activity> activities = StatUtilsKt.getCompleteStoppedActivityFor(categoryId, realm);
        // Every day key holds both work and break activities, which the per-type helpers then
        // filter apart.
        HashMap<ActivityDate, List<Activity>> activitiesMap = getMappedActivitiesByDay(activities);
        List<DayStat> stat = new ArrayList<>();

        String categoryName = CategoryService.getCategoryName(categoryId);

        for (Map.Entry<ActivityDate, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            // The averages use each activity's default duration; if a day has no activity of that
            // type, the value from Settings is used instead.
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            // The completion totals sum actual completion durations per type for the day.
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            // The expected break scales the average break by how many average work sessions the
            // completed work amounts to; with no completed work the result is 0.
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            // The guard keeps the division away from zero, and a period with no expected break
            // reports 0.
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            // The rate is rounded to two decimals through MathUtils before it is stored as the
            // single chart value.
            stat.add(new DayStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}, categoryName));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Month version of the recreation rate; the averages and sums cover all activities of the
     * month together, not an average of daily rates.
     */
    @Override
    public List<MonthStat> getRecreationRateStatPerMonths(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerMonths();
        }

        Realm realm = Realm.getDefaultInstance();

        List<Activity> activities = StatUtilsKt.getCompleteStoppedActivityFor(categoryId, realm);
        // Activities are grouped by day first and then merged into their month list.
        HashMap<ActivityMonth, List<Activity>> activitiesMap = getMappedMonthActivitiesByDay(activities);
        List<MonthStat> stat = new ArrayList<>();

        String categoryName = CategoryService.getCategoryName(categoryId);

        for (Map.Entry<ActivityMonth, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            // Same expected-break formula as the daily version, applied to the month totals.
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            // Month results carry the category name, like the daily ones.
            stat.add(new MonthStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}, categoryName));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Week version of the recreation rate, computed over all activities whose start day falls into
     * the same ActivityWeek.
     */
    @Override
    public List<WeekStat> getRecreationRateStatPerWeeks(String categoryId) {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerWeeks();
        }

        Realm realm = Realm.getDefaultInstance();

        List<Activity> activities = StatUtilsKt.getCompleteStoppedActivityFor(categoryId, realm);
        // Day groups are merged into week lists through StatUtilsKt.getActivityWeekFrom.
        HashMap<ActivityWeek, List<Activity>> activitiesMap = getMappedWeekActivitiesByDay(activities);
        List<WeekStat> stat = new ArrayList<>();

        String categoryName = CategoryService.getCategoryName(categoryId);

        for (Map.Entry<ActivityWeek, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            // Same expected-break formula, applied to the week totals.
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            stat.add(new WeekStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}, categoryName));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Break percentage across all categories: every non-deleted BREAK activity is counted,
     * regardless of category.
     */
    @Override
    public List<DayStat> getRootAllowStatPerDays() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerDays();
        }

        Realm realm = Realm.getDefaultInstance();

        // Matches non-deleted activities whose type string equals BREAK.
        RealmQuery<Activity> allBreakActivityQuery = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .equalTo("type", ActivityType.BREAK.toString());
        HashMap<ActivityDate, Long> allAllowBreakActivitiesCount = getActivityCountByDay(allBreakActivityQuery.findAll());

        // The denied query has the same filters plus state BREAK_DENY, so every denied break is
        // also counted in the total and the percentage stays between 0 and 100.
        HashMap<ActivityDate, Long> denyBreakActivitiesCount = getActivityCountByDay(
                realm.where(Activity.class)
                        .equalTo("deleted", false)
                        .and()
                        .equalTo("type", ActivityType.BREAK.toString())
                        .and()
                        .equalTo("state", ActivityState.BREAK_DENY.toString())
                        .findAll()
        );

        // Root results are left without a category name.
        List<DayStat> stat = getPercentOfEffectiveBreak(allAllowBreakActivitiesCount, denyBreakActivitiesCount);
        Collections.sort(stat);
        // The Realm is closed only after both result sets have been counted into plain maps.
        realm.close();

        return stat;
    }

    /**
     * Month version of the root break percentage, using the same two queries with month buckets.
     */
    @Override
    public List<MonthStat> getRootAllowStatPerMonths() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerMonths();
        }

        Realm realm = Realm.getDefaultInstance();

        RealmQuery<Activity> allBreakActivityQuery = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .equalTo("type", ActivityType.BREAK.toString());
        HashMap<ActivityMonth, Long> allAllowBreakActivities = getActivityCountByMonth(allBreakActivityQuery.findAll());

        // Denied breaks are counted per month on the same keys as the totals.
        HashMap<ActivityMonth, Long> denyBreakActivities = getActivityCountByMonth(
                realm.where(Activity.class)
                        .equalTo("deleted", false)
                        .and()
                        .equalTo("type", ActivityType.BREAK.toString())
                        .and()
                        .equalTo("state", ActivityState.BREAK_DENY.toString())
                        .findAll()
        );

        List<MonthStat> stat = getPercentOfEffectiveBreakOfMonth(allAllowBreakActivities, denyBreakActivities);
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Week version of the root break percentage.
     */
    @Override
    public List<WeekStat> getRootAllowStatPerWeeks() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleAllowStatPerWeeks();
        }

        Realm realm = Realm.getDefaultInstance();

        RealmQuery<Activity> allBreakActivityQuery = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .equalTo("type", ActivityType.BREAK.toString());
        HashMap<ActivityWeek, Long> allAllowBreakActivities = getActivityCountByWeek(allBreakActivityQuery.findAll());

        // Denied breaks are counted per week so they can be matched to the week totals.
        HashMap<ActivityWeek, Long> denyBreakActivities = getActivityCountByWeek(
                realm.where(Activity.class)
                        .equalTo("deleted", false)
                        .and()
                        .equalTo("type", ActivityType.BREAK.toString())
                        .and()
                        .equalTo("state", ActivityState.BREAK_DENY.toString())
                        .findAll()
        );

        List<WeekStat> stat = getPercentOfEffectiveBreakOfWeeks(allAllowBreakActivities, denyBreakActivities);
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Builds one DayStat for each pair of day and root category, holding the summed completion
     * duration of the WORK activities contained in that root category.
     */
    @Override
    public List<DayStat> getRootCategoryTimeStatDataPerDays() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleCategoryTimeStatPerDays();
        }

        List<DayStat> stat = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            Map<Category, List<Activity>> categoryListMap = new HashMap<>();
            // Every non-deleted category flagged as root becomes a separate series.
            RealmResults<Category> rootCategories = realm.where(Category.class)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("isRootCategory", true)
                    .findAll();
            // The helper collects each root category's WORK activities, including those reached
            // through its subcategories as far as the helper traverses.
            for (Category category : rootCategories) {
                categoryListMap.put(category, StatUtilsKt.getAllContainedActivities(category, ActivityType.WORK));
            }
            // The activities are regrouped by day and then by root category before summing.
            Map<ActivityDate, Map<Category, List<Activity>>> dateListMap = getMappedActivitiesByDay(categoryListMap);
            for (Map.Entry<ActivityDate, Map<Category, List<Activity>>> dateMapEntry : dateListMap.entrySet()) {
                ActivityDate activityDate = dateMapEntry.getKey();
                Map<Category, List<Activity>> catListMap = dateMapEntry.getValue();
                for (Map.Entry<Category, List<Activity>> entry : catListMap.entrySet()) {
                    Category category = entry.getKey();
                    List<Activity> activities = entry.getValue();
                    // Sums completion durations per day and root category; for example, 900000 and
                    // 300000 give 1200000.
                    float duration = 0;
                    for (Activity activity : activities) {
                        duration += activity.getCompletionDuration();
                    }
                    // The series are told apart by the root category name.
                    stat.add(new DayStat(
                            activityDate,
                            new float[]{duration},
                            category.getName()));
                }
            }
        }

        // Sorting runs outside the try block, after the Realm has been closed.
        Collections.sort(stat);
        return stat;
    }

    /**
     * Month totals per root category are summed from the daily list.
     */
    @Override
    public List<MonthStat> getRootCategoryTimeStatDataPerMonths() {
        List<DayStat> dailyStats = getRootCategoryTimeStatDataPerDays();

        return getCategoryTimeStatDataPerMonthsFrom(dailyStats);
    }

    /**
     * Week totals per root category are summed from the daily list.
     */
    @Override
    public List<WeekStat> getRootCategoryTimeStatDataPerWeeks() {
        List<DayStat> dailyStats = getRootCategoryTimeStatDataPerDays();

        return getCategoryTimeStatDataPerWeeksFrom(dailyStats);
    }

    /**
     * Recreation rate per day across all non-deleted activities that are COMPLETE or STOPPED.
     */
    @Override
    public List<DayStat> getRootRecreationRateStatPerDays() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerDays();
        }

        Realm realm = Realm.getDefaultInstance();

        // The state alternatives sit inside beginGroup and endGroup so that the deleted filter
        // applies to both of them.
        List<Activity> activities = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .beginGroup()
                .equalTo("state", ActivityState.COMPLETE.toString())
                .or()
                .equalTo("state", ActivityState.STOPPED.toString())
                .endGroup()
                .findAll();
        // Each day list mixes work and break activities; the helpers below separate them by type.
        HashMap<ActivityDate, List<Activity>> activitiesMap = getMappedActivitiesByDay(activities);
        List<DayStat> stat = new ArrayList<>();
        for (Map.Entry<ActivityDate, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            // Expected break time is computed from the day's average defaults and its completed
            // work, as in the per-category version.
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            // Root results carry no category name.
            stat.add(new DayStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Month version of the root recreation rate over COMPLETE or STOPPED activities.
     */
    @Override
    public List<MonthStat> getRootRecreationRateStatPerMonths() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerMonths();
        }

        Realm realm = Realm.getDefaultInstance();

        List<Activity> activities = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .beginGroup()
                .equalTo("state", ActivityState.COMPLETE.toString())
                .or()
                .equalTo("state", ActivityState.STOPPED.toString())
                .endGroup()
                .findAll();
        // Day groups are merged into month lists before the rate is computed per month.
        HashMap<ActivityMonth, List<Activity>> activitiesMap = getMappedMonthActivitiesByDay(activities);
        List<MonthStat> stat = new ArrayList<>();
        for (Map.Entry<ActivityMonth, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            // One rounded rate per month, without a category name.
            stat.add(new MonthStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Week version of the root recreation rate.
     */
    @Override
    public List<WeekStat> getRootRecreationRateStatPerWeeks() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleRecreationRateStatPerWeeks();
        }

        Realm realm = Realm.getDefaultInstance();

        List<Activity> activities = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .beginGroup()
                .equalTo("state", ActivityState.COMPLETE.toString())
                .or()
                .equalTo("state", ActivityState.STOPPED.toString())
                .endGroup()
                .findAll();
        // Day groups are merged into week lists before the rate is computed per week.
        HashMap<ActivityWeek, List<Activity>> activitiesMap = getMappedWeekActivitiesByDay(activities);
        List<WeekStat> stat = new ArrayList<>();
        for (Map.Entry<ActivityWeek, List<Activity>> entry : activitiesMap.entrySet()) {
            List<Activity> values = entry.getValue();
            float averageWorkDuration = getAverageDefaultDuration(values, ActivityType.WORK);
            float averageBreakDuration = getAverageDefaultDuration(values, ActivityType.BREAK);
            float completionWorkAmount = getCompletionDurationAmount(values, ActivityType.WORK);
            float completionBreakAmount = getCompletionDurationAmount(values, ActivityType.BREAK);
            float estimateBreak = (completionWorkAmount / averageWorkDuration) * averageBreakDuration;
            float recreationRate = 0;
            if (estimateBreak > 0) {
                recreationRate = (completionBreakAmount) * 100 / estimateBreak;
            }

            // One rounded rate per week, without a category name.
            stat.add(new WeekStat(entry.getKey(), new float[]{MathUtils.round(recreationRate, 2)}));
        }
        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Returns per day a two-value array in which index 0 is the total completed break time and
     * index 1 is the total completed work time, across all non-deleted COMPLETE or STOPPED
     * activities.
     */
    @Override
    public List<DayStat> getRootTimeStatPerDays() {
        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleTimeStatPerDays();
        }

        Realm realm = Realm.getDefaultInstance();

        // Get all not deleted complete or stopped activities
        RealmResults<Activity> activities = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .beginGroup()
                .equalTo("state", ActivityState.COMPLETE.toString())
                .or()
                .equalTo("state", ActivityState.STOPPED.toString())
                .endGroup()
                .findAll();

        // Sum work and break durations per day
        HashMap<ActivityDate, float[]> workMap = new HashMap<>();
        // Break totals are kept at index 0, and work totals at index 1 of the work map, so the two
        // arrays can be merged into one pair per day.
        HashMap<ActivityDate, float[]> breakMap = new HashMap<>();
        for (Activity activity : activities) {
            // A day is identified by the ActivityDate built from the activity's actual start.
            ActivityDate date = new ActivityDate(activity.getActualStart());

            // Type is compared as a string, so activities of any type other than WORK or BREAK are
            // skipped.
            if (ActivityType.WORK.toString().equals(activity.getType())) {
                long completeDuration = activity.getCompletionDuration();
                if (workMap.containsKey(date)) {
                    // The running work total is read from index 1, and the new sum is cast to
                    // long, dropping any fraction; for example, 1200000 plus 1800000 stores {0,
                    // 3000000}.
                    float totalDuration = workMap.get(date)[1];
                    workMap.put(date,
                            new float[]{
                                    0,
                                    (long) (completeDuration + totalDuration)
                            });
                } else {
                    // The first work activity of a day starts that day's total.
                    workMap.put(date,
                            new float[]{
                                    0,
                                    completeDuration
                            });
                }
            } else if (ActivityType.BREAK.toString().equals(activity.getType())) {
                // Break durations are handled the same way, but accumulate at index 0.
                long completeDuration = activity.getCompletionDuration();
                if (breakMap.containsKey(date)) {
                    float totalDuration = breakMap.get(date)[0];
                    breakMap.put(date,
                            new float[]{
                                    (long) (completeDuration + totalDuration),
                                    0
                            });
                } else {
                    // The first break activity of a day starts that day's total at index 0.
                    breakMap.put(date,
                            new float[]{
                                    completeDuration,
                                    0
                            });
                }
            }
        }

        List<DayStat> stat = new ArrayList();

        // Only days that appear in the work map produce a DayStat; a day with breaks but no work
        // is not emitted.
        Set<Map.Entry<ActivityDate, float[]>> workMapSet = workMap.entrySet();
        for (Map.Entry<ActivityDate, float[]> entry : workMapSet) {
            ActivityDate date = entry.getKey();
            if (breakMap.containsKey(date)) {
                // The entry is replaced in place with a merged pair; for example, work {0,
                // 3000000} and break {600000, 0} become {600000, 3000000}.
                entry.setValue(
                        new float[]{
                                breakMap.get(date)[0],
                                entry.getValue()[1]
                        }
                );
            }
            // Days without breaks keep a 0 at index 0.
            stat.add(new DayStat(date, entry.getValue()));
        }

        // The daily pairs are sorted before they are returned or aggregated into weeks or months.
        Collections.sort(stat);

        realm.close();

        return stat;
    }

    /**
     * Month totals come from summing the daily pairs with StatPeriodUtils.
     */
    @Override
    public List<MonthStat> getRootTimeStatPerMonths() {
        List<DayStat> dailyStats = getRootTimeStatPerDays();

        return StatPeriodUtils.Companion.getTimeStatPerMonthsFrom(dailyStats);
    }

    /**
     * Week totals come from summing the daily pairs with StatPeriodUtils.
     */
    @Override
    public List<WeekStat> getRootTimeStatPerWeeks() {
        List<DayStat> dailyStats = getRootTimeStatPerDays();

        return StatPeriodUtils.Companion.getTimeStatPerWeeksFrom(dailyStats);
    }

    /**
     * Per-category version of the daily work and break totals, with the same {break, work} layout
     * at indexes 0 and 1.
     */
    @Override
    public List<DayStat> getTimeStatPerDays(String categoryId) {

        if (!realStatIsAvailable()) {
            return ExampleUtilsKt.getExampleTimeStatPerDays();
        }

        Realm realm = Realm.getDefaultInstance();

        String categoryName = CategoryService.getCategoryName(categoryId);

        // The activities are taken from the category helper rather than from a query over all
        // activities.
        RealmResults<Activity> activities = StatUtilsKt.getCompleteStoppedActivityFor(categoryId, realm);

        // Sum work and break durations per day
        HashMap<ActivityDate, float[]> workMap = new HashMap<>();
        HashMap<ActivityDate, float[]> breakMap = new HashMap<>();
        for (Activity activity : activities) {
            ActivityDate date = new ActivityDate(activity.getActualStart());

            if (ActivityType.WORK.toString().equals(activity.getType())) {
                long completeDuration = activity.getCompletionDuration();
                if (workMap.containsKey(date)) {
                    // The running work total for the day is kept at index 1, and the sum is
                    // truncated to long before it is stored as a float.
                    float totalDuration = workMap.get(date)[1];
                    workMap.put(date,
                            new float[]{
                                    0,
                                    (long) (completeDuration + totalDuration)
                            });
                } else {
                    workMap.put(date,
                            new float[]{
                                    0,
                                    completeDuration
                            });
                }
            } else if (ActivityType.BREAK.toString().equals(activity.getType())) {
                long completeDuration = activity.getCompletionDuration();
                if (breakMap.containsKey(date)) {
                    // The running break total for the day is kept at index 0.
                    float totalDuration = breakMap.get(date)[0];
                    breakMap.put(date,
                            new float[]{
                                    (long) (completeDuration + totalDuration),
                                    0
                            });
                } else {
                    breakMap.put(date,
                            new float[]{
                                    completeDuration,
                                    0
                            });
                }
            }
        }

        List<DayStat> stat = new ArrayList();

        Set<Map.Entry<ActivityDate, float[]>> workMapSet = workMap.entrySet();
        // As in the root version, only days with work time are output, and each gets its break
        // total merged in at index 0.
        for (Map.Entry<ActivityDate, float[]> entry : workMapSet) {
            ActivityDate date = entry.getKey();
            if (breakMap.containsKey(date)) {
                entry.setValue(
                        new float[]{
                                breakMap.get(date)[0],
                                entry.getValue()[1]
                        }
                );
            }
            // Each daily pair carries the category name.
            stat.add(new DayStat(date, entry.getValue(), categoryName));
        }

        Collections.sort(stat);
        realm.close();

        return stat;
    }

    /**
     * Month totals for the category are summed from its daily pairs, and the category name is then
     * assigned to each month.
     */
    @Override
    public List<MonthStat> getTimeStatPerMonths(String categoryId) {
        List<DayStat> dailyStats = getTimeStatPerDays(categoryId);
        // The name is looked up separately and set on every MonthStat returned by the aggregation.
        String categoryName = CategoryService.getCategoryName(categoryId);

        List<MonthStat> monthStats = StatPeriodUtils.Companion.getTimeStatPerMonthsFrom(dailyStats);
        for (MonthStat monthStat : monthStats) {
            monthStat.setCategoryName(categoryName);
        }

        return monthStats;
    }

    /**
     * Week totals for the category are summed from its daily pairs, and the category name is then
     * assigned to each week.
     */
    @Override
    public List<WeekStat> getTimeStatPerWeeks(String categoryId) {
        List<DayStat> dailyStats = getTimeStatPerDays(categoryId);
        String categoryName = CategoryService.getCategoryName(categoryId);

        List<WeekStat> weekStats = StatPeriodUtils.Companion.getTimeStatPerWeeksFrom(dailyStats);
        for (WeekStat weekStat : weekStats) {
            weekStat.setCategoryName(categoryName);
        }

        return weekStats;
    }

    /**
     * Returns true only when some non-deleted WORK activity that is not PROCESSING has a
     * completionDuration above 5 minutes in milliseconds, which is 300000; exactly 300000 does not
     * count because the comparison is strict.
     */
    @Override
    public boolean realStatIsAvailable() {
        // Opens and closes its own Realm instance, independent of the one any caller opens
        // afterwards.
        Realm realm = Realm.getDefaultInstance();

        boolean result = false;

        Activity activity = realm.where(Activity.class)
                .equalTo("deleted", false)
                .and()
                .equalTo("type", ActivityType.WORK.toString())
                .and()
                .notEqualTo("state", ActivityState.PROCESSING.toString())
                .and()
                .greaterThan("completionDuration", TimeUnit.MINUTES.toMillis(5))
                .findFirst();
        // A single matching activity is enough, so findFirst is used instead of counting.
        if (activity != null) {
            result = true;
        }

        realm.close();

        return result;
    }

    /**
     * Counts activities per start day; a null collection yields an empty map, which later produces
     * no stats.
     */
    private HashMap<ActivityDate, Long> getActivityCountByDay(Collection<Activity> activities) {
        HashMap<ActivityDate, Long> resultMap = new HashMap<>();

        if (activities == null) {
            return resultMap;
        }

        for (Activity activity : activities) {
            ActivityDate date = new ActivityDate(activity.getActualStart());
            // Each activity adds one to its day; for example, three activities on one day store 3.
            if (resultMap.containsKey(date)) {
                long count = resultMap.get(date);
                resultMap.put(date, count + 1);
            } else {
                resultMap.put(date, 1L);
            }
        }

        return resultMap;
    }

    /**
     * Counts activities per month by grouping them per day, merging the days into months and
     * taking each list's size.
     */
    private HashMap<ActivityMonth, Long> getActivityCountByMonth(Collection<Activity> activities) {
        HashMap<ActivityMonth, Long> resultMap = new HashMap<>();

        if (activities == null) {
            return resultMap;
        }

        // Each month list holds every activity whose start day maps to that month.
        HashMap<ActivityMonth, List<Activity>> activitiesMap = getMappedMonthActivitiesByDay(activities);

        for (Map.Entry<ActivityMonth, List<Activity>> entry : activitiesMap.entrySet()) {
            resultMap.put(entry.getKey(), (long) entry.getValue().size());
        }

        return resultMap;
    }

    /**
     * Counts activities per week, using the sizes of the week lists.
     */
    private HashMap<ActivityWeek, Long> getActivityCountByWeek(Collection<Activity> activities) {
        HashMap<ActivityWeek, Long> resultMap = new HashMap<>();

        if (activities == null) {
            return resultMap;
        }

        // Each week list holds every activity whose start day maps to that week.
        HashMap<ActivityWeek, List<Activity>> activitiesMap = getMappedWeekActivitiesByDay(activities);

        for (Map.Entry<ActivityWeek, List<Activity>> entry : activitiesMap.entrySet()) {
            resultMap.put(entry.getKey(), (long) entry.getValue().size());
        }

        return resultMap;
    }

    /**
     * Averages the default duration of the activities of the given type; when there are none, it
     * falls back to the work or break duration in the first Settings object.
     */
    private float getAverageDefaultDuration(List<Activity> activities, ActivityType type) {
        float totalDuration = 0;
        float amount = 0;

        for (Activity activity : activities) {
            // Activities are matched by comparing their type string with the enum name, so other
            // types do not affect the average.
            if (!activity.getType().equals(type.toString())) {
                continue;
            }

            totalDuration += activity.getDefaultDuration();
            ++amount;
        }

        // With no activity of this type, the configured duration from Settings is returned instead
        // of dividing by zero.
        if (amount == 0) {
            Realm realm = Realm.getDefaultInstance();

            // Reads the first stored Settings object through a separately opened Realm instance.
            Settings settings = realm.where(Settings.class).findFirst();
            int workDuration = settings.getWorkDuration();
            int breakDuration = settings.getBreakDuration();

            realm.close();

            if (type.equals(ActivityType.WORK)) {
                return workDuration;
            } else if (type.equals(ActivityType.BREAK)) {
                return breakDuration;
            } else {
                // Only WORK and BREAK have a configured fallback; any other type throws.
                throw new IllegalStateException("Undefined activity type:" + type.toString());
            }
        } else {
            // For example, default durations of 1500000 and 900000 average to 1200000.
            return totalDuration / amount;
        }
    }

    /**
     * For each month present in the daily stats, sums the first value of its days separately for
     * each category name, giving one MonthStat per month and name.
     */
    private List<MonthStat> getCategoryTimeStatDataPerMonthsFrom(List<DayStat> dailyStats) {

        List<MonthStat> monthStats = new ArrayList<>();

        // StatPeriodUtils derives the months covered by the daily stats and returns the days
        // belonging to each of them.
        for (ActivityMonth month : StatPeriodUtils.Companion.getMonthsFromDaysStat(dailyStats)) {
            List<DayStat> timeStatPerDays = StatPeriodUtils.Companion.getDaysChartEntriesFromMonth(
                    month,
                    dailyStats
            );

            // Grouping uses the category name string, so DayStats whose names are equal are summed
            // together.
            Map<String, List<DayStat>> dateCategory = new HashMap<>();
            for (DayStat dayStat : timeStatPerDays) {
                String categoryName = dayStat.getCategoryName();
                List<DayStat> workActivityList;
                // The list for a name is created on its first occurrence and reused afterwards.
                if (dateCategory.get(categoryName) != null) {
                    workActivityList = dateCategory.get(categoryName);
                } else {
                    workActivityList = new ArrayList<>();
                }

                workActivityList.add(dayStat);
                dateCategory.put(categoryName, workActivityList);
            }

            for (Map.Entry<String, List<DayStat>> entry : dateCategory.entrySet()) {
                String categoryName = entry.getKey();
                List<DayStat> stats = entry.getValue();
                float sum = 0;
                for (DayStat stat : stats) {
                    // Only index 0 is summed, because the category time stats carry a single
                    // value.
                    sum += stat.getValues()[0];
                }
                // For example, days of 1000, 2000 and 500 for one category in a month give 3500.
                monthStats.add(new MonthStat(month, new float[]{sum}, categoryName));
            }
        }

        // The month stats are sorted once, after all months have been added.
        Collections.sort(monthStats);

        return monthStats;
    }

    /**
     * Week counterpart of the month aggregation: per week and category name, the sum of the days'
     * first value.
     */
    private List<WeekStat> getCategoryTimeStatDataPerWeeksFrom(List<DayStat> dailyStats) {
        List<WeekStat> weekStats = new ArrayList<>();

        // StatPeriodUtils derives the weeks covered by the daily stats and returns the days
        // belonging to each of them.
        for (ActivityWeek week : StatPeriodUtils.Companion.getWeeksFromDaysStat(dailyStats)) {
            List<DayStat> timeStatPerDays = StatPeriodUtils.Companion.getDayChartEntriesFromWeek(
                    week,
                    dailyStats
            );

            // Days within the week are grouped by category name before summing.
            Map<String, List<DayStat>> dateCategory = new HashMap<>();
            for (DayStat dayStat : timeStatPerDays) {
                String categoryName = dayStat.getCategoryName();
                List<DayStat> workActivityList;
                if (dateCategory.get(categoryName) != null) {
                    workActivityList = dateCategory.get(categoryName);
                } else {
                    workActivityList = new ArrayList<>();
                }

                workActivityList.add(dayStat);
                dateCategory.put(categoryName, workActivityList);
            }

            for (Map.Entry<String, List<DayStat>> entry : dateCategory.entrySet()) {
                String categoryName = entry.getKey();
                List<DayStat> stats = entry.getValue();
                float sum = 0;
                for (DayStat stat : stats) {
                    // Only the single value at index 0 of each day is added.
                    sum += stat.getValues()[0];
                }
                // For example, days of 400 and 600 for one category in a week give a WeekStat
                // holding 1000.
                weekStats.add(new WeekStat(week, new float[]{sum}, categoryName));
            }
        }

        Collections.sort(weekStats);

        return weekStats;
    }

    /**
     * Sums the completion durations of the activities of the given type, and returns 0 when there
     * are none.
     */
    private float getCompletionDurationAmount(List<Activity> activities, ActivityType type) {
        float totalDuration = 0;
        for (Activity activity : activities) {
            // Types are compared as strings, as in getAverageDefaultDuration.
            if (!activity.getType().equals(type.toString())) {
                continue;
            }

            totalDuration += activity.getCompletionDuration();
        }

        return totalDuration;
    }

    /**
     * Get activities, mapped by start time day
     */
    private HashMap<ActivityDate, List<Activity>> getMappedActivitiesByDay(Collection<Activity> activities) {
        // get work and calm activities by days
        HashMap<ActivityDate, List<Activity>> resultMap = new HashMap<>();
        // Groups activities into per-day lists keyed by the ActivityDate of their actual start,
        // keeping the order in which they are iterated within each list; an empty collection gives
        // an empty map.
        for (Activity activity : activities) {
            ActivityDate date = new ActivityDate(activity.getActualStart());
            // A later activity on an existing day is appended to that day's list.
            if (resultMap.containsKey(date)) {
                List<Activity> daysActivities = resultMap.get(date);
                daysActivities.add(activity);
            } else {
                List<Activity> list = new ArrayList<>();
                list.add(activity);
                resultMap.put(date, list);
            }
        }

        return resultMap;
    }

    /**
     * Builds the day grouping first and then merges each day's list into the list of the
     * ActivityMonth that StatUtilsKt derives from the day.
     */
    private HashMap<ActivityMonth, List<Activity>> getMappedMonthActivitiesByDay(Collection<Activity> activities) {
        // get work and calm activities by months
        HashMap<ActivityMonth, List<Activity>> resultMap = new HashMap<>();
        HashMap<ActivityDate, List<Activity>> dayActivities = getMappedActivitiesByDay(activities);
        for (Map.Entry<ActivityDate, List<Activity>> entry : dayActivities.entrySet()) {
            // Several days map to the same month key, so their lists are concatenated.
            ActivityMonth month = StatUtilsKt.getActivityMonthFrom(entry.getKey());
            if (resultMap.containsKey(month)) {
                List<Activity> monthActivities = resultMap.get(month);
                // The month list is extended in place with the day's activities.
                monthActivities.addAll(entry.getValue());
                resultMap.put(month, monthActivities);
            } else {
                // The first day of a month gets a new list, so the day's own list is never shared
                // with the month map.
                List<Activity> list = new ArrayList<>();
                list.addAll(entry.getValue());
                resultMap.put(month, list);
            }
        }

        return resultMap;
    }

    /**
     * Builds the day grouping first and then merges each day's list into the list of the
     * ActivityWeek derived from the day.
     */
    private HashMap<ActivityWeek, List<Activity>> getMappedWeekActivitiesByDay(Collection<Activity> activities) {
        // get work and calm activities by weeks
        HashMap<ActivityWeek, List<Activity>> resultMap = new HashMap<>();
        HashMap<ActivityDate, List<Activity>> dayActivities = getMappedActivitiesByDay(activities);
        for (Map.Entry<ActivityDate, List<Activity>> entry : dayActivities.entrySet()) {
            ActivityWeek week = StatUtilsKt.getActivityWeekFrom(entry.getKey());
            if (resultMap.containsKey(week)) {
                // The week list is extended in place with the day's activities.
                List<Activity> weekActivities = resultMap.get(week);
                weekActivities.addAll(entry.getValue());
                resultMap.put(week, weekActivities);
            } else {
                List<Activity> list = new ArrayList<>();
                list.addAll(entry.getValue());
                resultMap.put(week, list);
            }
        }

        return resultMap;
    }

    /**
     * Turns per-day break counts into percentages of breaks not denied, then adds a 0 entry for
     * each day that has denied breaks but no total-count entry.
     */
    private List<DayStat> getPercentOfEffectiveBreak(
            HashMap<ActivityDate, Long> allBreakActivitiesCount,
            HashMap<ActivityDate, Long> denyBreakActivities
    ) {
        List<DayStat> stat = new ArrayList<>();
        Set<ActivityDate> usedDates = new HashSet<>();

        for (Map.Entry<ActivityDate, Long> entry : allBreakActivitiesCount.entrySet()) {
            long activityCount = entry.getValue();
            // A day missing from the denied map counts as 0 denied, giving 100.0.
            long denyCount = denyBreakActivities.containsKey(entry.getKey()) ? denyBreakActivities.get(entry.getKey()) : 0;
            // Counts come from increments starting at 1, so they are positive; the check keeps the
            // division away from zero.
            if (activityCount > 0) {
                // For example, 5 breaks with 2 denied gives 100 - 2 * 100 / 5 = 60.0, which is
                // then rounded to two decimals.
                float percent = 100.0F - denyCount * 100.0F / activityCount;
                percent = MathUtils.round(percent, 2);
                ActivityDate activityDate = entry.getKey();
                stat.add(new DayStat(activityDate, new float[]{percent}));
                // Recording the day stops the second loop from adding a duplicate entry for it.
                usedDates.add(activityDate);
            }

        }

        // The second pass covers days that have denied breaks but did not produce a percentage in
        // the first pass.
        for (Map.Entry<ActivityDate, Long> entry : denyBreakActivities.entrySet()) {
            ActivityDate date = entry.getKey();
            if (usedDates.contains(date)) {
                continue;
            }

            long activityCount = allBreakActivitiesCount.containsKey(date) ? allBreakActivitiesCount.get(date) : 0;
            if (activityCount == 0) {
                // Such a day is reported as 0 percent.
                stat.add(new DayStat(entry.getKey(), new float[]{0}));
            }
        }

        return stat;
    }

    /**
     * Month version of the percentage computation, with the same two passes and the same 0 entries
     * for months that appear only in the denied map.
     */
    private List<MonthStat> getPercentOfEffectiveBreakOfMonth(
            HashMap<ActivityMonth, Long> allBreakActivitiesCount,
            HashMap<ActivityMonth, Long> denyBreakActivities
    ) {
        List<MonthStat> stat = new ArrayList<>();
        Set<ActivityMonth> usedDates = new HashSet<>();

        for (Map.Entry<ActivityMonth, Long> entry : allBreakActivitiesCount.entrySet()) {
            long activityCount = entry.getValue();
            long denyCount = denyBreakActivities.containsKey(entry.getKey()) ? denyBreakActivities.get(entry.getKey()) : 0;
            if (activityCount > 0) {
                // For example, 10 breaks with 1 denied in a month gives 90.0.
                float percent = 100.0F - denyCount * 100.0F / activityCount;
                percent = MathUtils.round(percent, 2);
                ActivityMonth activityMonth = entry.getKey();
                stat.add(new MonthStat(activityMonth, new float[]{percent}));
                usedDates.add(activityMonth);
            }

        }

        // Months already reported in the first pass are skipped here.
        for (Map.Entry<ActivityMonth, Long> entry : denyBreakActivities.entrySet()) {
            ActivityMonth month = entry.getKey();
            if (usedDates.contains(month)) {
                continue;
            }

            long activityCount = allBreakActivitiesCount.containsKey(month) ? allBreakActivitiesCount.get(month) : 0;
            if (activityCount == 0) {
                stat.add(new MonthStat(entry.getKey(), new float[]{0}));
            }
        }

        return stat;
    }

    /**
     * Week version of the percentage computation, with the same two passes and the same 0 entries
     * for weeks that appear only in the denied map.
     */
    private List<WeekStat> getPercentOfEffectiveBreakOfWeeks(
            HashMap<ActivityWeek, Long> allBreakActivitiesCount,
            HashMap<ActivityWeek, Long> denyBreakActivities
    ) {
        List<WeekStat> stat = new ArrayList<>();
        Set<ActivityWeek> usedDates = new HashSet<>();

        for (Map.Entry<ActivityWeek, Long> entry : allBreakActivitiesCount.entrySet()) {
            long activityCount = entry.getValue();
            long denyCount = denyBreakActivities.containsKey(entry.getKey()) ? denyBreakActivities.get(entry.getKey()) : 0;
            if (activityCount > 0) {
                // For example, 8 breaks with 2 denied in a week gives 75.0.
                float percent = 100.0F - denyCount * 100.0F / activityCount;
                percent = MathUtils.round(percent, 2);
                ActivityWeek activityWeek = entry.getKey();
                stat.add(new WeekStat(activityWeek, new float[]{percent}));
                usedDates.add(activityWeek);
            }

        }

        // Weeks already reported in the first pass are skipped here.
        for (Map.Entry<ActivityWeek, Long> entry : denyBreakActivities.entrySet()) {
            ActivityWeek week = entry.getKey();
            if (usedDates.contains(week)) {
                continue;
            }

            long activityCount = allBreakActivitiesCount.containsKey(week) ? allBreakActivitiesCount.get(week) : 0;
            if (activityCount == 0) {
                stat.add(new WeekStat(entry.getKey(), new float[]{0}));
            }
        }

        return stat;
    }

    /**
     * Get activities of each category, mapped by start time day
     */
    private Map<ActivityDate, Map<Category, List<Activity>>> getMappedActivitiesByDay(
            Map<Category, List<Activity>> categoryActivities
    ) {
        // Regroups each category's activities into day, then category, then activities, so callers
        // can sum per day and per category.
        Map<ActivityDate, Map<Category, List<Activity>>> resultMap = new HashMap<>();
        for (Map.Entry<Category, List<Activity>> entry : categoryActivities.entrySet()) {
            Category category = entry.getKey();
            // An activity in several categories' lists is placed under each of those categories on
            // its day.
            for (Activity activity : entry.getValue()) {
                ActivityDate date = new ActivityDate(activity.getActualStart());
                if (resultMap.containsKey(date)) {
                    Map<Category, List<Activity>> dayCategoryActivities = resultMap.get(date);
                    List<Activity> list;
                    // CollectionUtils.isEmpty treats a missing and an empty list alike, so a new
                    // list is started in either case.
                    if (CollectionUtils.isEmpty(dayCategoryActivities.get(category))) {
                        list = new ArrayList<>();
                    } else {
                        list = dayCategoryActivities.get(category);
                    }
                    list.add(activity);
                    // Putting the list back is what stores a newly created list; for an existing
                    // list it replaces the entry with the same object.
                    dayCategoryActivities.put(category, list);
                } else {
                    // The first activity on a new day creates both the inner category map and its
                    // list.
                    Map<Category, List<Activity>> dayCategoryActivities = new HashMap<>();
                    List<Activity> list = new ArrayList<>();
                    list.add(activity);
                    dayCategoryActivities.put(category, list);
                    resultMap.put(date, dayCategoryActivities);
                }
            }
        }

        return resultMap;
    }

}
