/*
 * Checks StatServiceImpl's statistics, which group Realm activities per day, per Monday-to-Sunday
 * week and per month, and which fall back to demo series while realStatIsAvailable is false. setUp
 * makes a root category. addStatActivities then adds six dated activities under a subcategory of
 * it, and each test reads the per-day, per-week and per-month lists as plain value lists.
 * StatPeriodUtils' week and month grouping is also run directly on hand-made DayStat days.
 */
package org.fentazo.workresttimer.stat

import io.realm.Realm
import java.util.Locale
import java.util.UUID
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityState.BREAK_DENY
import org.fentazo.workresttimer.objects.activity.ActivityState.COMPLETE
import org.fentazo.workresttimer.objects.activity.ActivityState.STOPPED
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.ActivityType.BREAK
import org.fentazo.workresttimer.objects.activity.ActivityType.WORK
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.stat.utils.createDate
import org.fentazo.workresttimer.stat.utils.getActivityWeekFrom
import org.fentazo.workresttimer.stat.utils.getExampleAllowStatPerDays
import org.fentazo.workresttimer.stat.utils.getExampleTimeStatPerDays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import chart.DayStat
import stat.StatEntry

/**
 * Activities on Friday 31/03/2017, Sunday 02/04/2017 and Monday 03/04/2017: the first two share a
 * week (27/03-02/04), the last two share a month (April).
 */
@RunWith(RobolectricTestRunner::class)
class StatServiceImplTest {

    private val service: StatService = StatServiceImpl()
    private lateinit var rootId: String

    @Before
    fun setUp() {
        // Weeks start on Sunday here: the grouping must still give Monday-to-Sunday weeks.
        Locale.setDefault(Locale.US)
        // Every test starts from a new root category, and its id is what the per-category queries
        // take.
        rootId = CategoryService.createCategory("Work")
    }

    private fun addActivities() = addStatActivities(rootId)

    /**
     * Float arrays compare by identity, so they become lists before assertEquals.
     */
    private fun values(stats: List<StatEntry>) = stats.map { it.values.toList() }

    @Test
    fun demoDataWhileNoFinishedWorkOverFiveMinutes() {
        assertFalse(service.realStatIsAvailable())
        // With no real data, the root series equal the demo days value for value.
        assertEquals(values(getExampleAllowStatPerDays()), values(service.getRootAllowStatPerDays()))
        // the demo days are grouped into weeks and months like real ones
        val weeks = service.getTimeStatPerWeeks(rootId)
        assertEquals(4, weeks.size)
        // The first week sums five days given in minutes, times 60,000 for milliseconds: 175 min
        // of break and 1,880 min of work.
        assertEquals(listOf(30f + 35 + 20 + 30 + 60, 360f + 400 + 420 + 320 + 380).map { it * 60000 },
            weeks[0].values.toList())
        assertEquals(getExampleTimeStatPerDays().size, service.rootTimeStatPerDays.size)
    }

    @Test
    fun shareOfBreaksNotDenied() {
        addActivities()
        assertTrue(service.realStatIsAvailable())
        // Going 31/03, 02/04, 03/04, one break is taken, one denied and one taken, so the shares
        // are 100, 0 and 100 %.
        assertEquals(listOf(listOf(100f), listOf(0f), listOf(100f)), values(service.getAllowStatPerDays(rootId)))
        // The first week holds the taken and the denied break, 50 %. Monday 03/04 alone makes 100
        // %.
        assertEquals(listOf(listOf(50f), listOf(100f)), values(service.getAllowStatPerWeeks(rootId)))
        // March holds only 31/03, 100 %. April has the denied 02/04 and the taken 03/04, 50 %.
        assertEquals(listOf(listOf(100f), listOf(50f)), values(service.getAllowStatPerMonths(rootId)))
        assertEquals("Work", service.getAllowStatPerDays(rootId)[0].categoryName)
        assertEquals(values(service.getAllowStatPerWeeks(rootId)), values(service.rootAllowStatPerWeeks))
        // an unknown category has no breaks
        assertEquals(emptyList<List<Float>>(), values(service.getAllowStatPerDays("unknown")))
    }

    @Test
    fun breakAndWorkTime() {
        addActivities()
        // Each entry is [break ms, work ms]. 31/03 has 5 and 25 min, 02/04 has no break time
        // because its break was denied with 0 ms, and 03/04 has the stopped 10 min of work.
        assertEquals(listOf(listOf(300000f, 1500000f), listOf(0f, 1500000f), listOf(300000f, 600000f)),
            values(service.getTimeStatPerDays(rootId)))
        // The first week adds 31/03 and 02/04, giving 300,000 break and 3,000,000 work.
        assertEquals(listOf(listOf(300000f, 3000000f), listOf(300000f, 600000f)),
            values(service.getTimeStatPerWeeks(rootId)))
        // March holds only 31/03, and April adds 02/04 and 03/04 to 300,000 and 2,100,000.
        assertEquals(listOf(listOf(300000f, 1500000f), listOf(300000f, 2100000f)),
            values(service.rootTimeStatPerMonths))
    }

    @Test
    fun recreationRate() {
        addActivities()
        // 03/04: 10 of 25 planned minutes of work earn 2 minutes of break; 5 were taken
        assertEquals(listOf(listOf(100f), listOf(0f), listOf(250f)), values(service.getRecreationRateStatPerDays(rootId)))
        // The first week earned 5 + 5 minutes of break and took 5, so 50 %.
        assertEquals(listOf(listOf(50f), listOf(250f)), values(service.rootRecreationRateStatPerWeeks))
        // The month figure is taken over earned and taken minutes together, not as a mean of days.
        // April earned 5 + 2 = 7 and took 0 + 5, so 5 / 7 = 71.43 %, where the mean of 0 and 250
        // would be 125.
        assertEquals(listOf(listOf(100f), listOf(71.43f)), values(service.getRecreationRateStatPerMonths(rootId)))
    }

    @Test
    fun timePerCategory() {
        addActivities()
        val days = service.getCategoryTimeStatDataPerDays(rootId)
        // Only work time counts here: 25, 25 and 10 minutes in milliseconds.
        assertEquals(listOf(listOf(1500000f), listOf(1500000f), listOf(600000f)), values(days))
        // Per-day entries are labelled with the subcategory's name, while the root month entries
        // further down carry the root's name.
        assertEquals("Coding", days[0].label)
        assertEquals(listOf(listOf(3000000f), listOf(600000f)), values(service.getCategoryTimeStatDataPerWeeks(rootId)))
        val rootMonths = service.rootCategoryTimeStatDataPerMonths
        assertEquals(listOf(listOf(1500000f), listOf(2100000f)), values(rootMonths))
        assertEquals("Work", rootMonths[1].label)
    }

    @Test
    fun weeksRunMondayToSundayAcrossMonthEdges() {
        // 02/04/2017 is a Sunday. Under the US locale its week would begin that day, yet here it
        // closes the Monday-based week.
        val sunday = ActivityDate(createDate("02/04/2017"))
        val week = getActivityWeekFrom(sunday)
        assertEquals(ActivityDate(createDate("27/03/2017")), week.start)
        assertEquals(ActivityDate(createDate("02/04/2017")), week.stop)
        assertTrue(week.days.contains(ActivityDate(createDate("01/04/2017"))))

        // a Sunday alone in its week, and a week running from March into April
        val days = listOf(
            DayStat(ActivityDate(createDate("03/04/2017")), floatArrayOf(100f, 200f)),
            DayStat(ActivityDate(createDate("26/03/2017")), floatArrayOf(1f, 2f)),
            DayStat(ActivityDate(createDate("01/04/2017")), floatArrayOf(10f, 20f))
        )
        // The input days are out of order, and the weeks come back sorted by start. Sunday 26/03
        // closes the week of 20/03, 01/04 falls in the week of 27/03 though it is in April, and
        // Monday 03/04 opens its own week.
        val weeks = StatPeriodUtils.getTimeStatPerWeeksFrom(days)
        assertEquals(listOf("20/03/2017", "27/03/2017", "03/04/2017").map { ActivityDate(createDate(it)) },
            weeks.map { it.period.start })
        assertEquals(listOf(listOf(1f, 2f), listOf(10f, 20f), listOf(100f, 200f)), values(weeks))
        val months = StatPeriodUtils.getTimeStatPerMonthsFrom(days)
        // Months are numbered from 0 here, so 2 is March and 3 is April. April sums 01/04 and
        // 03/04 to 110 and 220.
        assertEquals(listOf(2, 3), months.map { it.period.month })
        assertEquals(listOf(listOf(1f, 2f), listOf(110f, 220f)), values(months))
    }
}

/** Six activities of the subcategory "Coding" of root, from Fri 31/03 to Mon 03/04/2017. */
internal fun addStatActivities(rootId: String) {
    // The subcategory is made outside the transaction and fetched again inside it by id, because
    // activities can only link to a managed Category of the same Realm.
    val subId = CategoryService.createSubCategory("Coding", rootId)
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            val sub = r.where(Category::class.java).equalTo("id", subId).findFirst()!!
            fun add(day: String, type: ActivityType, state: ActivityState, done: Int) {
                // createObject takes the primary key, here a random UUID, so every call adds a new
                // activity.
                val a = r.createObject(Activity::class.java, UUID.randomUUID().toString())
                a.actualStart = createDate(day)
                a.category = sub
                a.type = type.toString()
                a.state = state.toString()
                // completionDuration is in milliseconds, the unit the time stats report: 1,500,000
                // is 25 minutes, and a denied break gets 0.
                a.completionDuration = done
            }
            add("31/03/2017", WORK, COMPLETE, 1500000)
            add("31/03/2017", BREAK, COMPLETE, 300000)
            add("02/04/2017", WORK, COMPLETE, 1500000)
            add("02/04/2017", BREAK, BREAK_DENY, 0)
            add("03/04/2017", WORK, STOPPED, 600000)
            add("03/04/2017", BREAK, COMPLETE, 300000)
        }
    }
}
