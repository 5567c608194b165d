/*
 * Builds fixed demo chart data for 20 March to 16 April 2017 in the DayStat, WeekStat and
 * MonthStat shapes the stat code works with. It covers per-category daily durations, daily pairs
 * of minutes converted to milliseconds, and daily, weekly and monthly values for the allow and
 * recreation rate charts. Dates are written as day/month/year strings and turned into ActivityDate
 * through createDate. The per-day maps are LinkedHashMaps, so entries come out oldest first in the
 * order written. Each call builds new lists, and the category variants call
 * RandomUtils.randomFloat for every value.
 */
package org.fentazo.workresttimer.stat.utils

import java.util.Calendar

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.objects.activity.ActivityMonth
import org.fentazo.workresttimer.objects.activity.ActivityWeek

import chart.DayStat
import chart.MonthStat
import chart.WeekStat

import util.RandomUtils

fun getExampleCategoryTimeStatPerDays(): ArrayList<DayStat> {
    val result = ArrayList<DayStat>()
    // Six dated entries per name in the demo categories string array, so n names give 6n entries;
    // the dates are not in calendar order.
    val categories = App.getContext().resources.getStringArray(R.array.demo_categories_array)
    for (category in categories) {
        // Each entry holds the category name and a single value drawn by randomFloat with bounds
        // 900000 and 10800000, not the two-value shape the StatPeriodUtils sums read.
        result.add(DayStat(ActivityDate(createDate("14/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("13/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("12/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("20/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("21/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("25/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
    }
    return result
}

fun getExampleCategoryTimeStatWorkPerDays(): ArrayList<DayStat> {
    val result = ArrayList<DayStat>()
    // Same six dates and value bounds as getExampleCategoryTimeStatPerDays, but the names come
    // from the work categories string array.
    val categories = App.getContext().resources.getStringArray(R.array.demo_categories_work_array)
    for (category in categories) {
        result.add(DayStat(ActivityDate(createDate("14/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("13/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("12/04/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("20/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("21/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
        result.add(DayStat(ActivityDate(createDate("25/03/2017")), floatArrayOf(RandomUtils.randomFloat(900000, 10800000)), category))
    }
    return result
}

/**
 * Twenty weekday entries from 20 March to 14 April 2017, each a two-value array built by
 * minsToMillisFloatArray.
 */
fun getExampleTimeStatPerDays(): ArrayList<DayStat> {
    val result = ArrayList<DayStat>()
    // Only weekdays are listed, so 25 and 26 March 2017, a weekend, are absent, and any week or
    // month sum covers weekdays alone.
    val dataMap = LinkedHashMap<String, FloatArray>()
    // Both numbers are minutes: 30 and 360 become [1800000, 21600000], which StatPeriodUtils reads
    // as index 0 total and index 1 rest.
    dataMap["20/03/2017"] = minsToMillisFloatArray(30, 360)
    dataMap["21/03/2017"] = minsToMillisFloatArray(35, 400)
    dataMap["22/03/2017"] = minsToMillisFloatArray(20, 420)
    dataMap["23/03/2017"] = minsToMillisFloatArray(30, 320)
    dataMap["24/03/2017"] = minsToMillisFloatArray(60, 380)
    dataMap["27/03/2017"] = minsToMillisFloatArray(20, 240)
    dataMap["28/03/2017"] = minsToMillisFloatArray(39, 540)
    dataMap["29/03/2017"] = minsToMillisFloatArray(70, 450)
    dataMap["30/03/2017"] = minsToMillisFloatArray(23, 120)
    dataMap["31/03/2017"] = minsToMillisFloatArray(6, 180)
    dataMap["03/04/2017"] = minsToMillisFloatArray(48, 279)
    dataMap["04/04/2017"] = minsToMillisFloatArray(10, 370)

    dataMap["05/04/2017"] = minsToMillisFloatArray(15, 410)
    dataMap["06/04/2017"] = minsToMillisFloatArray(30, 440)
    dataMap["07/04/2017"] = minsToMillisFloatArray(8, 300)
    dataMap["10/04/2017"] = minsToMillisFloatArray(65, 480)
    dataMap["11/04/2017"] = minsToMillisFloatArray(5, 30)
    dataMap["12/04/2017"] = minsToMillisFloatArray(8, 70)
    dataMap["13/04/2017"] = minsToMillisFloatArray(35, 360)
    dataMap["14/04/2017"] = minsToMillisFloatArray(40, 380)

    // Map keys are unique, so there is one DayStat per listed date, each with a two-value array.
    for ((dateString, value) in dataMap.entries) {
        val date = createDate(dateString)
        result.add(DayStat(ActivityDate(date), value))
    }
    return result
}

private fun minsToMillisFloatArray(first: Long, second: Long): FloatArray {
    // Multiplying a Long by a Float literal yields a Float, so 39 minutes gives 2340000f without
    // Long arithmetic.
    return floatArrayOf(first * 60000f, second * 60000f)
}

fun getExampleAllowStatPerDays(): ArrayList<DayStat> {
    val result = ArrayList<DayStat>()
    // One value per day for the same twenty weekdays; each is later wrapped in a one-element
    // array, so these entries carry no rest value at index 1.
    val dataMap = LinkedHashMap<String, Float>()
    dataMap["20/03/2017"] = 50f
    dataMap["21/03/2017"] = 56f
    dataMap["22/03/2017"] = 35f
    dataMap["23/03/2017"] = 52.7f
    dataMap["24/03/2017"] = 95.2f
    dataMap["27/03/2017"] = 50f
    dataMap["28/03/2017"] = 40.24f
    dataMap["29/03/2017"] = 96.74f
    dataMap["30/03/2017"] = 100f
    dataMap["31/03/2017"] = 15f
    dataMap["03/04/2017"] = 94f
    dataMap["04/04/2017"] = 20.78f

    dataMap["05/04/2017"] = 23.3f
    dataMap["06/04/2017"] = 50.62f
    dataMap["07/04/2017"] = 20f
    dataMap["10/04/2017"] = 75.37f
    dataMap["11/04/2017"] = 90f
    dataMap["12/04/2017"] = 70.3f
    dataMap["13/04/2017"] = 63.23f
    dataMap["14/04/2017"] = 69.34f

    for ((dateString, value) in dataMap.entries) {
        val date = createDate(dateString)
        result.add(DayStat(ActivityDate(date), floatArrayOf(value)))
    }
    return result
}

/**
 * Written out by hand rather than through getWeeksFromDaysStat, with the same Monday-to-Sunday
 * spans it would give for the daily dates; the values are constants, not computed from the daily
 * data.
 */
fun getExampleAllowStatPerWeeks(): ArrayList<WeekStat> {
    val result = ArrayList<WeekStat>()

    var weekFirstDay = ActivityDate(createDate("20/03/2017"))
    var weekLastDay = ActivityDate(createDate("26/03/2017"))
    var week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(70f)))

    // The week of 27 March 2017 ends on 2 April, so a week may span two months.
    weekFirstDay = ActivityDate(createDate("27/03/2017"))
    weekLastDay = ActivityDate(createDate("02/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(50f)))

    weekFirstDay = ActivityDate(createDate("03/04/2017"))
    weekLastDay = ActivityDate(createDate("09/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(37.27f)))

    // The last week runs to 16 April, two days past the last daily entry on 14 April.
    weekFirstDay = ActivityDate(createDate("10/04/2017"))
    weekLastDay = ActivityDate(createDate("16/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(77.12f)))
    return result
}

/**
 * March and April in the zero-based Calendar.MONTH numbering of getMonthsFromDaysStat, so
 * they cover the same two months as the daily data.
 */
fun getExampleAllowStatPerMonths(): ArrayList<MonthStat> {
    // Two entries, one per month, each with a single constant value.
    val result = ArrayList<MonthStat>()
    var month = ActivityMonth(2017, Calendar.MARCH)
    result.add(MonthStat(month, floatArrayOf(60.24f)))

    month = ActivityMonth(2017, Calendar.APRIL)
    result.add(MonthStat(month, floatArrayOf(49.19f)))

    return result
}

/**
 * Same twenty weekdays as the allow data, one value each; 30 March holds 115f, so these values are
 * not kept at or below 100.
 */
fun getExampleRecreationRateStatPerDays(): ArrayList<DayStat> {
    val result = ArrayList<DayStat>()
    val dataMap = LinkedHashMap<String, Float>()
    dataMap["20/03/2017"] = 50f
    dataMap["21/03/2017"] = 52.5f
    dataMap["22/03/2017"] = 28.57f
    dataMap["23/03/2017"] = 56.25f
    dataMap["24/03/2017"] = 94.74f
    dataMap["27/03/2017"] = 50f
    dataMap["28/03/2017"] = 43.33f
    dataMap["29/03/2017"] = 93.33f
    dataMap["30/03/2017"] = 115f
    dataMap["31/03/2017"] = 20f
    dataMap["03/04/2017"] = 103.23f
    dataMap["04/04/2017"] = 16.22f

    dataMap["05/04/2017"] = 21.95f
    dataMap["06/04/2017"] = 40.91f
    dataMap["07/04/2017"] = 16f
    dataMap["10/04/2017"] = 81.25f
    dataMap["11/04/2017"] = 100f
    dataMap["12/04/2017"] = 68.57f
    dataMap["13/04/2017"] = 58.33f
    dataMap["14/04/2017"] = 63.16f

    for ((dateString, value) in dataMap.entries) {
        val date = createDate(dateString)
        result.add(DayStat(ActivityDate(date), floatArrayOf(value)))
    }
    return result
}

/**
 * Same four Monday-to-Sunday weeks as getExampleAllowStatPerWeeks, each with its own constant
 * value.
 */
fun getExampleRecreationRateStatPerWeeks(): ArrayList<WeekStat> {
    val result = ArrayList<WeekStat>()

    var weekFirstDay = ActivityDate(createDate("20/03/2017"))
    var weekLastDay = ActivityDate(createDate("26/03/2017"))
    var week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(123f)))

    weekFirstDay = ActivityDate(createDate("27/03/2017"))
    weekLastDay = ActivityDate(createDate("02/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(13.48f)))

    weekFirstDay = ActivityDate(createDate("03/04/2017"))
    weekLastDay = ActivityDate(createDate("09/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(70.21f)))

    weekFirstDay = ActivityDate(createDate("10/04/2017"))
    weekLastDay = ActivityDate(createDate("16/04/2017"))
    week = ActivityWeek(weekFirstDay, weekLastDay)
    result.add(WeekStat(week, floatArrayOf(100f)))
    return result
}

/**
 * Same two months as getExampleAllowStatPerMonths, with constant recreation rate values.
 */
fun getExampleRecreationRateStatPerMonths(): ArrayList<MonthStat> {
    val result = ArrayList<MonthStat>()
    var month = ActivityMonth(2017, Calendar.MARCH)
    result.add(MonthStat(month, floatArrayOf(76.34f)))

    month = ActivityMonth(2017, Calendar.APRIL)
    result.add(MonthStat(month, floatArrayOf(84.87f)))

    return result
}
