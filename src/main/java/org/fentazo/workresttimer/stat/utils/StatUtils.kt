/*
 * Builds statistics queries and period values over activities and categories stored in Realm. The
 * date helpers turn an ActivityDate into the Monday-to-Sunday week that holds it, or into its year
 * and month. The category queries first expand a category into the set that SubcategoriesFinder
 * collects. They then keep non-deleted activities whose type or state matches and whose category
 * is in that set, and return live results tied to the caller's Realm. getAllContainedActivities
 * opens its own default Realm and returns detached copies, which the duration helper sums by type.
 */
package org.fentazo.workresttimer.stat.utils

import android.util.Log
import io.realm.Realm
import io.realm.RealmResults
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.io.use
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.objects.activity.ActivityMonth
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.ActivityWeek
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.SubcategoriesFinder

fun getActivityWeekFrom(activityDate: ActivityDate): ActivityWeek {
    val calendar = Calendar.getInstance()
    calendar.time = activityDate.instance()
    // Moves to the Monday of the week that holds the date; the week starts on Monday whatever the
    // default locale's first day of the week.
    calendar.firstDayOfWeek = Calendar.MONDAY
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    val startDate = ActivityDate(calendar.time)
    // Six days after Monday is Sunday, so the week covers seven days; the time of day from the
    // input date is kept for both ends. Adding days past the month's end rolls over into the next
    // month.
    calendar.add(Calendar.DAY_OF_MONTH, 6)
    val endDate = ActivityDate(calendar.time)
    return ActivityWeek(startDate, endDate)
}

@Suppress("DEPRECATION")
fun getActivityMonthFrom(activityDate: ActivityDate): ActivityMonth {
    val calendar = Calendar.getInstance()
    calendar.time = activityDate.instance()
    val year = calendar.get(Calendar.YEAR)
    // Calendar.MONTH is zero-based, so January reaches ActivityMonth as 0 and December as 11.
    val month = calendar.get(Calendar.MONTH)
    return ActivityMonth(year, month)
}

/**
 * Returns non-deleted BREAK activities of the category set, in any state. The results are live and
 * tied to the given Realm, so they are usable only while the caller keeps it open.
 */
fun getAllBreakActivityFor(categoryId: String, realm: Realm): RealmResults<Activity>? {
    // Only a non-deleted category with this id is found; an unknown or deleted id leaves the
    // category set empty, and then an always-false query gives an empty result.
    val categories = realm.where(Category::class.java).equalTo("deleted", false).and()
        .equalTo("id", categoryId).findFirst()
    val containsCategoriesFinder = SubcategoriesFinder()
    categories?.let { containsCategoriesFinder.process(it) }
    val containsCategories: Set<Category> = containsCategoriesFinder.get()
    if (containsCategories.isEmpty()) {
        return realm.where(Activity::class.java).alwaysFalse().findAll()
    }

    val request = realm.where(Activity::class.java).equalTo("deleted", false).and()
        .equalTo("type", ActivityType.BREAK.toString())
    // One category needs a plain equality. With several, the ids are OR-ed inside a group, so the
    // whole group is AND-ed with the deleted and type conditions. For ids A and B, a break in
    // either category matches.
    if (containsCategories.size == 1) {
        request.equalTo("category.id", containsCategories.first().id)
    } else {
        request.beginGroup()
        for (category in containsCategories) {
            request.or().equalTo("category.id", category.id)
        }
        request.endGroup()
    }
    return request.findAll()
}

/**
 * Same query as getAllBreakActivityFor, narrowed further to breaks whose state is BREAK_DENY.
 */
fun getDenyBreakActivityFor(categoryId: String, realm: Realm): RealmResults<Activity>? {
    val categories = realm.where(Category::class.java).equalTo("deleted", false).and()
        .equalTo("id", categoryId).findFirst()
    val containsCategoriesFinder = SubcategoriesFinder()
    categories?.let { containsCategoriesFinder.process(it) }
    val containsCategories: Set<Category> = containsCategoriesFinder.get()
    if (containsCategories.isEmpty()) {
        return realm.where(Activity::class.java).alwaysFalse().findAll()
    }

    val request = realm.where(Activity::class.java).equalTo("deleted", false).and()
        .equalTo("type", ActivityType.BREAK.toString()).and()
        .equalTo("state", ActivityState.BREAK_DENY.toString())
    if (containsCategories.size == 1) {
        request.equalTo("category.id", containsCategories.first().id)
    } else {
        request.beginGroup()
        for (category in containsCategories) {
            request.or().equalTo("category.id", category.id)
        }
        request.endGroup()
    }
    return request.findAll()
}

fun getCompleteStoppedActivityFor(categoryId: String, realm: Realm): RealmResults<Activity> {
    val categories = realm.where(Category::class.java).equalTo("deleted", false).and()
        .equalTo("id", categoryId).findFirst()
    val containsCategoriesFinder = SubcategoriesFinder()
    categories?.let { containsCategoriesFinder.process(it) }
    val containsCategories: Set<Category> = containsCategoriesFinder.get()
    if (containsCategories.isEmpty()) {
        return realm.where(Activity::class.java).alwaysFalse().findAll()
    }

    // The state alternatives are grouped so that COMPLETE or STOPPED stays AND-ed with the deleted
    // check. No type filter is set, so finished work and break activities both count.
    val request = realm.where(Activity::class.java).equalTo("deleted", false).and()
        .beginGroup()
        .equalTo("state", ActivityState.COMPLETE.toString()).or()
        .equalTo("state", ActivityState.STOPPED.toString()).endGroup()
    if (containsCategories.size == 1) {
        request.equalTo("category.id", containsCategories.first().id)
    } else {
        request.beginGroup()
        for (category in containsCategories) {
            request.or().equalTo("category.id", category.id)
        }
        request.endGroup()
    }
    return request.findAll()
}

/**
 * Takes a Category object rather than an id and does not look it up, so the deleted flag of the
 * category itself is not checked here.
 */
fun getAllContainedActivities(category:  Category, type: ActivityType): List<Activity> {
    val containCategoriesFinder = SubcategoriesFinder()
    containCategoriesFinder.process(category)
    val containCategories = containCategoriesFinder.get()

    Realm.getDefaultInstance().use { realm ->
        val request = realm.where(Activity::class.java).equalTo("deleted", false).and()
            .equalTo("type", type.toString())
        if (containCategories.size == 1) {
            request.equalTo("category.id", containCategories.first().id)
        } else {
            request.beginGroup()
            for (cat in containCategories) {
                request.or().equalTo("category.id", cat.id)
            }
            request.endGroup()
        }
        // use closes the Realm on return, so unmanaged copies are returned.
        return realm.copyFromRealm(request.findAll())
    }
}

/**
 * Each call to getAllContainedActivities opens and closes its own Realm, so this needs no open
 * instance. The pair is (work, break) in completionDuration's own units. For example, work
 * activities of 1500 and 1200 give first = 2700.
 */
fun getWorkBreakDurationWithContainedActivities(category: Category): Pair<Long, Long> {
    var totalWorkDuration = 0L
    var totalBreakDuration = 0L

    val allContainedWorkActivities = getAllContainedActivities(category, ActivityType.WORK)
    for (act in allContainedWorkActivities) {
        totalWorkDuration += act.completionDuration
    }
    val allContainedBreakActivities = getAllContainedActivities(category, ActivityType.BREAK)
    for (act in allContainedBreakActivities) {
        totalBreakDuration += act.completionDuration
    }
    return Pair(totalWorkDuration, totalBreakDuration)
}

/**
 * Expects day/month/four-digit-year text separated by slashes; parse(String) may stop before
 * trailing text.
 */
fun createDate(sDate: String): Date? {
    val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    var date: Date? = null
    try {
        date = dateFormat.parse(sDate)
    } catch (exp: ParseException) {
        // A ParseException is only logged, so unparseable input yields null instead of an
        // exception.
        Log.e("test", exp.toString())
    }
    return date
}
