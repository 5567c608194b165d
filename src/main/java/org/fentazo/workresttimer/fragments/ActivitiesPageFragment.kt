/*
 * Shows the user's finished activities, meaning non-deleted ones in state COMPLETE or STOPPED,
 * from Realm as a list grouped under day headers. The list can be narrowed to a date range chosen
 * in a filter dialog. getActivities picks the full or the range query, times it, and sends an
 * analytics event when loading is slow. toActivityList turns the query results into header and
 * activity rows using the day map from getMappedActivitiesByDay. The Realm instance opened in
 * onCreateView is closed in onDestroyView, and onAttach throws unless the host implements both
 * listener interfaces.
 */
package org.fentazo.workresttimer.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.analytics.FirebaseAnalytics

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import app.donate.ProStore
import app.donate.RealmProStore
import app.activities.ActivityListAdapter
import app.ui.ThemeHelper
import app.ui.activityedit.ActivityEditDialog
import app.ui.activityedit.DateFilterDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TreeMap

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.gui.Fab
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityDate

import app.rows.ActivityRow
import app.rows.HeaderRow
import app.rows.ListRow

import timing.Stopwatch
import app.time.TimeUtils

import app.logging.Logger

// Load time in milliseconds above which a slow-load analytics event is sent
const val WARN_LOAD_TIME = 2000

/**
 * The defaults are evaluated once per instance, so dateFormat uses the locale's best
 * day-month-year pattern as of construction; it is used only to render the active filter range.
 */
class ActivitiesPageFragment(private val datePattern: String = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy"),
                             private val dateFormat: SimpleDateFormat = SimpleDateFormat(datePattern, Locale.getDefault()),
                             private val purchaseService: ProStore = RealmProStore.getInstance(App.getContext())) : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var filterInfoView: TextView

    /**
     * The range filter is applied only when both bounds are non-null; both are set together from
     * the DateFilterDialog callback.
     */
    private var toFilter: Calendar? = null
    private var fromFilter: Calendar? = null

    /**
     * Opened in onCreateView before the first query and closed in onDestroyView, so
     * getAllActivities and getFilteredActivities may only run between those two calls.
     */
    private lateinit var realm: Realm
    private var onRecyclerActivityClickListener: ActivityListAdapter.OnRecyclerActivityClickListener? = null
    private var mListener: OnActivitiesPageFragmentListener? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Uses its own short-lived default instance, closed by use. It checks for any Activity record
     * at all, including deleted or unfinished ones, so the empty message appears only when the
     * table is completely empty.
     */
    private fun activitiesNotExists(): Boolean {
        Realm.getDefaultInstance().use { innerRealm -> return innerRealm.where(Activity::class.java).findFirst() == null }
    }

    private fun firebaseLogEvent(id: String, name: String, type: String) {
        val firebaseBundle = Bundle()
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, firebaseBundle)
    }

    /**
     * If only one bound is set, the unfiltered list is returned. The size reported for a slow load
     * counts rows, headers included, e.g. 2500 elapsed against the 2000 limit with 12 rows sends
     * size 12.
     */
    private fun getActivities(fromFilter: Calendar?, toFilter: Calendar?): List<ListRow> {
        val stopwatch = Stopwatch()
        stopwatch.start()
        val list: List<ListRow> = if (fromFilter != null && toFilter != null) {
            getFilteredActivities(fromFilter, toFilter)
        } else {
            getAllActivities()
        }

        stopwatch.stop()
        Logger.log("ACT_TIME", "Complex: ${TimeUtils.format(stopwatch.elapsed())}")

        if (stopwatch.elapsed() > WARN_LOAD_TIME) {
            sendFirebaseActivitiesFatLoad(list.size)
        }

        return list
    }

    private fun getAllActivities(): List<ListRow> {
        val stopwatch = Stopwatch()
        stopwatch.start()
        // The grouped or is needed so the deleted check applies to both states; newest actualStart
        // comes first.
        val activities = realm.where(Activity::class.java)
                .equalTo("deleted", false)
                .beginGroup()
                .equalTo("state", "COMPLETE")
                .or()
                .equalTo("state", "STOPPED")
                .endGroup()
                .sort("actualStart", Sort.DESCENDING).findAll()
        stopwatch.stop()
        Logger.log("ACT_TIME", "All act size ${activities.size}, time: ${TimeUtils.format(stopwatch.elapsed())}")
        return activities.toActivityList()
    }

    private fun getFilteredActivities(fromFilter: Calendar, toFilter: Calendar): List<ListRow> {
        val stopwatch = Stopwatch()
        stopwatch.start()
        // Same conditions as getAllActivities, plus actualStart between the two filter dates.
        val activities = realm.where(Activity::class.java)
                .equalTo("deleted", false)
                .beginGroup()
                .equalTo("state", "COMPLETE")
                .or()
                .equalTo("state", "STOPPED")
                .endGroup()
                .between("actualStart", fromFilter.time, toFilter.time)
                .sort("actualStart", Sort.DESCENDING).findAll()
        stopwatch.stop()
        Logger.log("ACT_TIME", "Range act size: ${activities.size} , time: ${TimeUtils.format(stopwatch.elapsed())}")
        return activities.toActivityList()
    }

    /**
     * reverseOrder makes iteration go from the newest day to the oldest. Because this is a
     * TreeMap, activities share a bucket when their ActivityDate keys compare as equal, not by
     * equals. The input arrives newest first, so each day's list is newest first too.
     */
    private fun List<Activity>.getMappedActivitiesByDay(): TreeMap<ActivityDate, MutableList<Activity>> {
        val activities = TreeMap<ActivityDate, MutableList<Activity>>(Collections.reverseOrder())

        for (activity in this) {
            val dateKey = ActivityDate(activity.actualStart)
            if (activities.containsKey(dateKey)) {
                val list = activities[dateKey]
                list!!.add(activity)
            } else {
                val list: MutableList<Activity> = ArrayList()
                list.add(activity)
                activities[dateKey] = list
            }
        }

        return activities
    }

    private fun sendFirebaseActivitiesFatLoad(size: Int) {
        val firebaseBundle = Bundle()
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "warn_info_act")
        // For 350 rows the name becomes warn_info_act_size_350_ms_2000.
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "warn_info_act_size_${size}_ms_$WARN_LOAD_TIME")
        firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "warn_info")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, firebaseBundle)
    }

    /**
     * The threshold counts header rows as well, so two days with one activity each already make 4
     * items and trigger the dialog.
     */
    private fun startActivitiesPremiumDummy() {
        val adapter = recyclerView.adapter
        if (adapter is ActivityListAdapter) {
            if (adapter.items.size >= 4) {
                firebaseLogEvent("premium_dummy_activities", "premium_dummy_activities", "premium")
                mListener?.showAggressiveBuyPremiumDialog("activities_list")
            }
        }
    }

    /**
     * Each day adds a HeaderRow followed by that day's activities reversed, so days run newest
     * first but activities within a day run oldest first. For example, 18:00 and 09:00 on one day
     * plus 20:00 the day before give Header(day two), 09:00, 18:00, Header(day one), 20:00.
     */
    private fun RealmResults<Activity>.toActivityList(): List<ListRow> {
        val stopwatch = Stopwatch()
        stopwatch.start()
        val items: MutableList<ListRow> = ArrayList()
        val activities = getMappedActivitiesByDay()
        for ((date, dayActivities) in activities) {
            items.add(HeaderRow(date))
            dayActivities.reversed().forEach {
                items.add(ActivityRow(it))
            }
        }
        stopwatch.stop()
        Logger.log("ACT_TIME", "Transform act: ${TimeUtils.format(stopwatch.elapsed())}")
        return items
    }

    /**
     * The empty-table message takes precedence over the range text. The method needs
     * filterInfoView to be initialised, which happens in onCreateView.
     */
    @SuppressLint("SetTextI18n")
    fun updateFilterInfo() {
        if (activitiesNotExists()) {
            filterInfoView.visibility = View.VISIBLE
            filterInfoView.text = getString(R.string.activities_page_empty_description)
            return
        }

        if (fromFilter != null && toFilter != null) {
            filterInfoView.visibility = View.VISIBLE
            filterInfoView.text = "${dateFormat.format(fromFilter!!.time)} - ${dateFormat.format(toFilter!!.time)}"
        } else {
            filterInfoView.visibility = View.GONE
        }
    }

    /**
     * Throws RuntimeException unless the host context implements both
     * OnRecyclerActivityClickListener and OnActivitiesPageFragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is ActivityListAdapter.OnRecyclerActivityClickListener) {
            throw RuntimeException("$context must implement OnRecyclerActivityClickListener")
        } else {
            onRecyclerActivityClickListener = context
        }

        if (context !is OnActivitiesPageFragmentListener) {
            throw RuntimeException("$context must implement OnActivitiesPageFragment")
        } else {
            mListener = context
        }

    }

    /**
     * Order matters here. mFirebaseAnalytics is set before the first getActivities, which may log
     * a slow load. realm is opened before the adapter is built. filterInfoView is found before
     * updateFilterInfo runs at the end.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_activities, container, false)

        recyclerView = view.findViewById(R.id.activity_recycler)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val addActivityFab: Fab = view.findViewById(R.id.add_activity_fab)
        addActivityFab.setOnClickListener {
            firebaseLogEvent("create_activity", "create_activity", "activity")
            // When the dialog closes, the list reloads with the current filter and replaces the
            // adapter's items wholesale.
            ActivityEditDialog(requireContext()).show {
                updateFilterInfo()
                val adapter = recyclerView.adapter
                if (adapter is ActivityListAdapter) {
                    adapter.items = getActivities(fromFilter, toFilter).toMutableList()
                    adapter.notifyDataSetChanged()
                }
            }
        }

        filterInfoView = view.findViewById(R.id.filter_info_text)

        realm = Realm.getDefaultInstance()

        recyclerView.adapter =
            ActivityListAdapter(requireContext(), getActivities(fromFilter, toFilter).toMutableList())

        val topActivityBar = view.findViewById<MaterialToolbar>(R.id.top_activity_bar)
        topActivityBar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.filter_activities) {
                firebaseLogEvent("filter_activity", "filter_activity", "activity")
                // The dialog opens with the current range. The new bounds are stored before
                // updateFilterInfo, which reads the fields, while the reload uses the callback
                // values directly.
                DateFilterDialog(requireContext(), fromFilter, toFilter).show { from, to ->
                    fromFilter = from
                    toFilter = to
                    updateFilterInfo()
                    val adapter = recyclerView.adapter
                    if (adapter is ActivityListAdapter) {
                        adapter.items = getActivities(from, to).toMutableList()
                        adapter.notifyDataSetChanged()
                    }
                }
                // Returning true consumes the filter item; any other menu item is left unhandled.
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }

        // Skipped when the fragment has no context; otherwise both the root and the list use the
        // theme's my_background colour.
        context?.run {
            view.setBackgroundColor(ThemeHelper.resolveThemeColor(this, R.attr.my_background))
            recyclerView.setBackgroundColor(ThemeHelper.resolveThemeColor(this, R.attr.my_background))
        }

        updateFilterInfo()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the getDefaultInstance call in onCreateView, so each view creation opens
        // exactly one instance and each destruction closes it.
        realm.close()
    }

    /**
     * Drops the host references and removes change listeners from every activity shown in the
     * list. The isInitialized check covers detaching before onCreateView ever ran.
     */
    override fun onDetach() {
        super.onDetach()
        onRecyclerActivityClickListener = null
        mListener = null
        if (::recyclerView.isInitialized) {
            val adapter = recyclerView.adapter
            if (adapter is ActivityListAdapter) {
                for (row in adapter.items) {
                    if (row is ActivityRow) {
                        row.activity.removeAllChangeListeners()
                    }
                }
            }
        }
    }

    /**
     * Checked on every resume, so a free user sees the premium dialog each time the page returns
     * with at least 4 rows.
     */
    override fun onResume() {
        super.onResume()

        if (purchaseService.isFree()) {
            startActivitiesPremiumDummy()
        }
    }

    /**
     * Implemented by the host; this fragment passes "activities_list" as the source tag.
     */
    interface OnActivitiesPageFragmentListener {
        fun showAggressiveBuyPremiumDialog(from: String)
    }

}
