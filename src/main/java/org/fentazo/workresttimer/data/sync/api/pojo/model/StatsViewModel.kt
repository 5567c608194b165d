/*
 * Builds a stats payload for one fixed period. It combines locally computed stat lists with the
 * user's rating history from the sync server, and fetches that history only for the daily period.
 * fetch runs in the background at construction, posts a loading state, then posts either one
 * success holding all six lists or an error. Failures while reading the rating history become
 * empty lists, so an error state comes only from the token request or from reading the local stat
 * lists.
 */
package org.fentazo.workresttimer.data.sync.api.pojo.model

import android.accounts.Account
import android.accounts.AccountManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.data.sync.api.pojo.StatsPayloadDto
import org.fentazo.workresttimer.objects.activity.ActivityDate
import org.fentazo.workresttimer.stat.StatPeriod
import org.fentazo.workresttimer.stat.StatService
import org.fentazo.workresttimer.stat.StatServiceImpl
import chart.DayStat
import stat.StatEntry
import sync.api.SyncApiClient

class StatsViewModel(
    private val period: StatPeriod
) : ViewModel() {

    /**
     * Each instance builds its own client, account handle and stat service from the application
     * context, and unlike RatingViewModel none of them can be passed in.
     */
    private val wrServerService: SyncApiClient =
        SyncApiClient.get(App.getContext())
    private val accountManager: AccountManager = AccountManager.get(App.getContext())
    private val account: Account = MainActivity.createSyncAccount(App.getContext())
    private val statService: StatService = StatServiceImpl()

    private val _stats = MutableLiveData<Resource<StatsPayloadDto>>()
    val stats: LiveData<Resource<StatsPayloadDto>>
        get() = _stats

    init {
        fetch()
    }

    /**
     * Requests the user's rating history and keeps each entry's place as a one-value float array
     * per day. Any exception turns the whole result into an empty list rather than dropping a
     * single entry, and that includes a null place failing the non-null assertion.
     */
    private suspend fun getDayRatingPlaceHistory(wrToken: String): List<DayStat> {
        return try {
            wrServerService.getUserRatingHistory(wrToken).map { stat ->
                DayStat(
                    ActivityDate(stat.date),
                    floatArrayOf(stat.place!!.toFloat())
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Makes the same server call as the place history but keeps the rating score. The two
     * histories are requested separately, so a daily load makes two history requests.
     */
    private suspend fun getDayRatingScoreHistory(wrToken: String): List<DayStat> {
        return try {
            wrServerService.getUserRatingHistory(wrToken).map { stat ->
                DayStat(
                    ActivityDate(stat.date),
                    floatArrayOf(stat.rating!!.toFloat())
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Fetch stats payload for the selected period in background
     */
    fun fetch() {
        viewModelScope.launch(Dispatchers.Default) {
            _stats.postValue(Resource.loading(null))
            try {
                val wrToken = "Bearer " + accountManager
                    .blockingGetAuthToken(account, "wr_server_token", false)

                // These defaults stay empty for any lists the chosen period does not fill, so the
                // payload always has all six fields.
                var allowStats: List<StatEntry> = emptyList()
                var timeStats: List<StatEntry> = emptyList()
                var recreationStats: List<StatEntry> = emptyList()
                var categoryTimeStats: List<StatEntry> = emptyList()
                var dayRatingScoreStats: List<DayStat> = emptyList()
                var dayRatingPlaceStats: List<DayStat> = emptyList()

                // Only DAY adds rating history, and WEEK and MONTH leave both rating lists empty.
                // For example, a MONTH model posts the four per-month stat lists plus two empty
                // histories.
                when (period) {
                    StatPeriod.DAY -> {
                        allowStats = statService.rootAllowStatPerDays
                        timeStats = statService.rootTimeStatPerDays
                        recreationStats = statService.rootRecreationRateStatPerDays
                        categoryTimeStats = statService.rootCategoryTimeStatDataPerDays
                        dayRatingScoreStats = getDayRatingScoreHistory(wrToken)
                        dayRatingPlaceStats = getDayRatingPlaceHistory(wrToken)
                    }
                    StatPeriod.WEEK -> {
                        allowStats = statService.rootAllowStatPerWeeks
                        timeStats = statService.rootTimeStatPerWeeks
                        recreationStats = statService.rootRecreationRateStatPerWeeks
                        categoryTimeStats = statService.rootCategoryTimeStatDataPerWeeks
                    }
                    StatPeriod.MONTH -> {
                        allowStats = statService.rootAllowStatPerMonths
                        timeStats = statService.rootTimeStatPerMonths
                        recreationStats = statService.rootRecreationRateStatPerMonths
                        categoryTimeStats = statService.rootCategoryTimeStatDataPerMonths
                    }
                }

                // All lists are gathered before anything is posted, so observers receive one
                // complete payload instead of partial updates.
                _stats.postValue(Resource.success(
                    StatsPayloadDto(
                        allowStatData = allowStats,
                        timeStatDate = timeStats,
                        recreationRateStatData = recreationStats,
                        categoryTimeStatData = categoryTimeStats,
                        ratingScoreHistory = dayRatingScoreStats,
                        ratingPlaceHistory = dayRatingPlaceStats
                    )
                ))
            } catch (exception: java.lang.Exception) {
                Log.e("rating", "failed to fetch user rating", exception)
                // The error state carries only the exception text, and no partial payload is kept.
                _stats.postValue(Resource.error(exception.toString(), null))
            }
        }
    }
}
