/*
 * Checks the chart rows of the statistics tab and of a category's statistics page, per day, week
 * and month, with MainActivity running under Robolectric against a local SyncServer. The class
 * hooks start the server, publish its URL and the sign-in property, and clear the cached sync
 * client so that it is rebuilt for this server. Each test builds the activity, creates a root
 * category and usually adds the fixed activities. Charts load in the background, so every
 * navigation step ends by polling the main looper until rows appear; series then lays the list out
 * and reads every chart's entries as nested float lists.
 */
package org.fentazo.workresttimer.fragments

import account.sync.SyncAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieEntry
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import io.realm.Realm
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity as WrActivity
import org.fentazo.workresttimer.objects.activity.ActivityState.COMPLETE
import org.fentazo.workresttimer.objects.activity.ActivityType.WORK
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.stat.addStatActivities
import org.fentazo.workresttimer.stat.utils.createDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sync.api.SyncApiClient
import syncserver.SyncServer

/**
 * The statistics tab and a category's statistics page, opened from the main screen.
 * Activities on Friday 31/03/2017, Sunday 02/04/2017 and Monday 03/04/2017: the first two share a
 * week, the last two share a month.
 */
@RunWith(RobolectricTestRunner::class)
class StatPagesTest {
    companion object {
        /**
         * One server is shared by every test in the class; it is started and stopped by the class
         * hooks.
         */
        private val server = SyncServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // start returns the server's URL, which is published before any sync client is
            // created.
            System.setProperty("wr.sync.url", server.start())
            System.setProperty("gms.signin.account", "stat-1|Stat|stat@example.org")
            // Cleared at both ends, so neither this class nor a later one reuses a client bound to
            // some other server.
            forgetSyncClient()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty("wr.sync.url")
            System.clearProperty("gms.signin.account")
            forgetSyncClient()
        }

        /** The sync client is one per process and keeps the server it was made for. */
        private fun forgetSyncClient() = SyncApiClient::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
    }

    private lateinit var host: MainActivity
    private lateinit var rootId: String

    @Before
    fun setUp() {
        // intro already seen, so the main screen starts without handing over to an intro
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("firstStart", false).putBoolean("introNewCategoryWasShown", true).commit()
        // setup drives the activity through create, start and resume.
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // createCategory returns the new category's id, which is later used to look the category
        // up.
        rootId = CategoryService.createCategory("Work")
    }

    private fun addActivities() = addStatActivities(rootId)

    /** The signed-in account's server token, as the account's authenticator hands it out. */
    private fun signIn() {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity::class.java).get(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        GoogleSignIn.getSignedInAccountFromIntent(Intent())
        val context = RuntimeEnvironment.getApplication()
        val account = Account("Work Rest Sync", "wr-sync.example")
        // A parcel holding only a null binder, read back from position 0, gives an
        // AccountAuthenticatorResponse with no callback, which is enough to call getAuthToken
        // directly.
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val token = SyncAuthenticator(context).getAuthToken(
            AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel), account, "wr_server_token", Bundle()
        ).getString(AccountManager.KEY_AUTHTOKEN)
        val accountManager = AccountManager.get(context)
        accountManager.addAccountExplicitly(account, null, null)
        // The token is cached on the account, so later AccountManager reads return it without
        // asking the authenticator again.
        accountManager.setAuthToken(account, "wr_server_token", token)
        // one 25-minute interval of rating-allowed work today, as pushed from another device
        server.googleUser("stat-1")!!.put("activities", JsonObject().apply {
            addProperty("externalId", "w-1")
            addProperty("type", "WORK")
            addProperty("state", "COMPLETE")
            addProperty("ratingAllowed", true)
            // Starts one hour after today's UTC midnight.
            addProperty("actualStart", LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).plusHours(1).toString())
            addProperty("duration", 1_500_000)
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun recycler() = host.findViewById<RecyclerView>(R.id.stat_recycler)!!

    /** Idles until the shown chart list has its rows (loaded in the background). */
    private fun awaitRows() {
        // Waits at most 10 seconds before failing with "no chart rows".
        val end = System.currentTimeMillis() + 10000
        idle()
        // The loop also waits while the refresh indicator is on, so rows left from an earlier load
        // are not taken for the new ones; the sleep lets the background load advance, and idle
        // delivers what it posts.
        while (recycler().adapter!!.itemCount == 0 ||
            host.findViewById<SwipeRefreshLayout>(R.id.stat_swipe_container)!!.isRefreshing) {
            check(System.currentTimeMillis() < end) { "no chart rows" }
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * Measures and lays the list out at 480 by 4000 pixels so that the recycler binds its rows as
     * children; the large height lets many rows be bound at once.
     */
    private fun laidOut() = recycler().apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /** Each chart row's values: the stacked values of a bar, or the value of a slice or point. */
    private fun series(): List<List<List<Float>>> {
        val list = laidOut()
        // Child i is one chart row, and the row's first child is the chart; a stacked bar gives
        // all its values, e.g. [300000, 1500000], while any other entry gives just its y.
        return (0 until list.childCount).map { i ->
            val chart = (list.getChildAt(i) as ViewGroup).getChildAt(0) as Chart<*>
            chart.data.dataSets[0].entries.map { (it as? BarEntry)?.yVals?.toList() ?: listOf(it.y) }
        }
    }

    private fun pieLabels() = recycler().let { list ->
        val pie = (list.getChildAt(3) as ViewGroup).getChildAt(0) as Chart<*>
        pie.data.dataSets[0].entries.map { (it as PieEntry).label }
    }

    private fun showStatisticsTab() {
        host.findViewById<View>(R.id.tab_statistics)!!.performClick()
        awaitRows()
    }

    /** The category list's statistics action. */
    private fun showCategoryStat() {
        // Looks the category up by id in a default Realm instance, as the category list would pass
        // it in.
        host.showCategoryStat(Realm.getDefaultInstance().where(Category::class.java).equalTo("id", rootId).findFirst()!!)
        awaitRows()
    }

    private fun switchTo(itemId: Int) {
        // Setting selectedItemId runs the navigation listener just as a tap would.
        host.findViewById<BottomNavigationView>(R.id.stat_navigation)!!.selectedItemId = itemId
        awaitRows()
    }

    private fun v(vararg lists: List<Float>) = lists.toList()

    @Test
    fun statisticsTabShowsEachPeriodsSeriesAndTheDayRatingHistory() {
        addActivities()
        signIn()
        showStatisticsTab()

        // The demo note is hidden once real data exists.
        assertEquals(View.GONE, host.findViewById<TextView>(R.id.demo_info_text)!!.visibility)
        val day = series()
        // time (break, work), recreation rate, share of breaks taken, time per root category
        assertEquals(v(listOf(300000f, 1500000f), listOf(0f, 1500000f), listOf(300000f, 600000f)), day[0])
        assertEquals(v(listOf(100f), listOf(0f), listOf(250f)), day[1])
        assertEquals(v(listOf(100f), listOf(0f), listOf(100f)), day[2])
        assertEquals(v(listOf(1500000f), listOf(1500000f), listOf(600000f)), day[3])
        assertEquals(listOf("Work", "Work", "Work"), pieLabels())
        // the last seven days' rating score, then place: 0.4 hours today, alone in first place
        assertEquals(6, day.size)
        assertEquals(List(6) { listOf(0f) } + listOf(listOf(0.4f)), day[4])
        assertEquals(List(7) { listOf(1f) }, day[5])

        switchTo(R.id.stat_week)
        // 31/03 and 02/04 share a week, so their work adds up to 1500000 + 1500000 = 3000000 in
        // one bar, and 03/04 stands alone.
        assertEquals(listOf(
            v(listOf(300000f, 3000000f), listOf(300000f, 600000f)),
            v(listOf(50f), listOf(250f)),
            v(listOf(50f), listOf(100f)),
            v(listOf(3000000f), listOf(600000f))), series())

        switchTo(R.id.stat_month)
        // The two April days share a month: break 0 + 300000 = 300000 and work 1500000 + 600000 =
        // 2100000, while March keeps its own values.
        assertEquals(listOf(
            v(listOf(300000f, 1500000f), listOf(300000f, 2100000f)),
            v(listOf(100f), listOf(71.43f)),
            v(listOf(100f), listOf(50f)),
            v(listOf(1500000f), listOf(2100000f))), series())
    }

    @Test
    fun categoryPageShowsTheCategorysSeriesPerPeriod() {
        addActivities()
        showCategoryStat()

        // the rows show as soon as they are loaded
        assertTrue(recycler().childCount > 0)
        // With real data the label holds only the category's name; the demo test shows the longer
        // label used otherwise.
        assertEquals("Work", host.findViewById<TextView>(R.id.category_label_text)!!.text.toString())
        assertEquals(listOf(
            v(listOf(300000f, 1500000f), listOf(0f, 1500000f), listOf(300000f, 600000f)),
            v(listOf(100f), listOf(0f), listOf(250f)),
            v(listOf(100f), listOf(0f), listOf(100f)),
            v(listOf(1500000f), listOf(1500000f), listOf(600000f))), series())
        // the slices are the subcategories
        assertEquals(listOf("Coding", "Coding", "Coding"), pieLabels())

        switchTo(R.id.stat_week)
        assertEquals(v(listOf(300000f, 3000000f), listOf(300000f, 600000f)), series()[0])
        // Row 2 is the share of breaks taken, with one value per week.
        assertEquals(v(listOf(50f), listOf(100f)), series()[2])

        switchTo(R.id.stat_month)
        assertEquals(v(listOf(300000f, 1500000f), listOf(300000f, 2100000f)), series()[0])
        assertEquals(v(listOf(100f), listOf(71.43f)), series()[1])
    }

    @Test
    fun demoDataNoteWhileThereIsNoRealData() {
        // No activities were added, so the tab shows demo data.
        showStatisticsTab()
        assertEquals(View.VISIBLE, host.findViewById<TextView>(R.id.demo_info_text)!!.visibility)

        showCategoryStat()
        assertEquals("Work.\n" + host.getString(R.string.stat_fake_msg),
            host.findViewById<TextView>(R.id.category_label_text)!!.text.toString())
    }

    /**
     * Writes one complete WORK activity of 900000 ms for the root category on the given day, in
     * its own transaction, and closes the Realm afterwards.
     */
    private fun addWork(day: String) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            val a = r.createObject(WrActivity::class.java, UUID.randomUUID().toString())
            a.actualStart = createDate(day)
            a.category = r.where(Category::class.java).equalTo("id", rootId).findFirst()
            a.type = WORK.toString()
            a.state = COMPLETE.toString()
            a.completionDuration = 900000
        }
    }

    /** Pulls the shown chart list down and waits for a time chart of the given number of days. */
    private fun swipeAndAwaitDays(days: Int, whileLoading: () -> Unit = {}) {
        // what the layout calls when the pull is released
        val layout = host.findViewById<SwipeRefreshLayout>(R.id.stat_swipe_container)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Runs straight after the refresh starts and before any idling, so it sees the list while
        // the reload is still under way.
        whileLoading()
        val end = System.currentTimeMillis() + 10000
        // Polls until the first chart has one entry per day, laying the list out again on every
        // pass, and fails after 10 seconds.
        while (series().firstOrNull()?.size != days) {
            check(System.currentTimeMillis() < end) { "not refreshed" }
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun swipeToRefreshReloadsTheCharts() {
        addActivities()
        showStatisticsTab()
        // The new day is added after the tab has loaded, so only the refresh can show it.
        addWork("04/04/2017")
        swipeAndAwaitDays(4)
        // The new fourth day holds no break and 900000 ms of work.
        assertEquals(listOf(0f, 900000f), series()[0][3])

        showCategoryStat()
        addWork("05/04/2017")
        // while the charts reload, the list holds no row of the emptied data
        laidOut()
        swipeAndAwaitDays(5) { assertEquals(null, recycler().findViewHolderForAdapterPosition(0)) }
        assertEquals(listOf(0f, 900000f), series()[0][4])
    }
}
