/*
 * Groups daily chart entries into the weeks and months their dates fall in and sums each entry's
 * first two values per period. The two getTimeStatPer functions first derive the distinct periods
 * from the entries' dates. They then pick each period's entries by checking its days list and add
 * them into a two-value array of total then rest. Results are sorted by the stat types' own
 * ordering.
 */
package org.fentazo.workresttimer.stat

import java.util.Calendar

import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.objects.activity.ActivityMonth
import org.fentazo.workresttimer.objects.activity.ActivityWeek

import chart.DayStat
import chart.MonthStat
import chart.WeekStat

class StatPeriodUtils {

    companion object {

        fun getDayChartEntriesFromWeek(week: ActivityWeek, dayChartEntries: List<DayStat>): List<DayStat> {
            val subEntry = ArrayList<DayStat>()
            val days = week.days

            for (dayChartEntry in dayChartEntries) {
                // contains compares with equals, so an entry is kept only when its ActivityDate
                // equals one in the week's days.
                if (days.contains(dayChartEntry.date)) {
                    subEntry.add(dayChartEntry)
                }
            }

            return subEntry
        }

        fun getDaysChartEntriesFromMonth(month: ActivityMonth, dayChartEntries: List<DayStat>): List<DayStat> {
            val subEntry = ArrayList<DayStat>()
            val daysList = month.days

            for (dayChartEntry in dayChartEntries) {
                if (daysList.contains(dayChartEntry.date)) {
                    subEntry.add(dayChartEntry)
                }
            }
            return subEntry
        }

        fun getMonthsFromDaysStat(dayChartEntries: List<DayStat>): HashSet<ActivityMonth> {
            val months = HashSet<ActivityMonth>()

            for (entry in dayChartEntries) {
                val date = entry.date
                val calendar = Calendar.getInstance()
                calendar.time = date.instance()
                val year = calendar.get(Calendar.YEAR)
                val monthNumber = calendar.get(Calendar.MONTH)
                // Calendar.MONTH is zero-based, so an entry on 14 April 2017 gives
                // ActivityMonth(2017, 3); repeats collapse in the HashSet through ActivityMonth's
                // equals and hashCode.
                months.add(ActivityMonth(year, monthNumber))
            }
            return months
        }

        fun getTimeStatPerMonthsFrom(dayChartEntries: List<DayStat>): List<MonthStat> {
            val result = ArrayList<MonthStat>()
            val months = getMonthsFromDaysStat(dayChartEntries)

            for (month in months) {
                // Rescans every entry for each month, so the cost grows with months times entries.
                val subEntries = getDaysChartEntriesFromMonth(month, dayChartEntries)
                var valueRest = 0f
                var valueTotal = 0f
                for (subEntry in subEntries) {
                    // Every entry needs at least two values, index 0 total and index 1 rest; a
                    // shorter array throws ArrayIndexOutOfBoundsException.
                    valueRest += subEntry.values[1]
                    valueTotal += subEntry.values[0]
                }
                result.add(MonthStat(month, floatArrayOf(valueTotal, valueRest)))
            }
            // Calling sort without a comparator requires MonthStat to be Comparable, and sorting
            // is needed because HashSet iteration order is unspecified.
            result.sort()
            return result
        }

        fun getTimeStatPerWeeksFrom(dayChartEntries: List<DayStat>): MutableList<WeekStat> {
            val result = ArrayList<WeekStat>()
            val weeksFromDaysChart = getWeeksFromDaysStat(dayChartEntries)

            for (week in weeksFromDaysChart) {
                val subEntries = getDayChartEntriesFromWeek(week, dayChartEntries)
                var valueRest = 0f
                var valueTotal = 0f
                for (subEntry in subEntries) {
                    valueTotal += subEntry.values[0]
                    valueRest += subEntry.values[1]
                }
                result.add(WeekStat(week, floatArrayOf(valueTotal, valueRest)))
            }
            result.sort()
            return result

        }

        fun getWeeksFromDaysStat(dayChartEntries: List<DayStat>): HashSet<ActivityWeek> {
            val weeks = HashSet<ActivityWeek>()

            for (entry in dayChartEntries) {
                val date = entry.date
                val calendar = Calendar.getInstance()
                calendar.time = date.instance()
                // Moves to Monday within the calendar's current week, which is set to start on
                // Monday so that a Sunday maps to the Monday before it, whatever the locale.
                calendar.firstDayOfWeek = Calendar.MONDAY
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

                val weekFirstDay = ActivityDate(calendar.time)
                // Monday plus six days is Sunday, so an entry on Wednesday 22 March 2017 yields
                // the week 20 to 26 March 2017.
                calendar.add(Calendar.DAY_OF_MONTH, 6)
                val weekEndDay = ActivityDate(calendar.time)

                weeks.add(ActivityWeek(weekFirstDay, weekEndDay))
            }
            return weeks
        }
    }
}
