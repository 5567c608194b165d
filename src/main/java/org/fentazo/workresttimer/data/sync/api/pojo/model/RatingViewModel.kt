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
import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto
import sync.api.SyncApiClient

class RatingViewModel(
        private val wrServerService: SyncApiClient =
            SyncApiClient.get(App.getContext()),
        private val accountManager: AccountManager = AccountManager.get(App.getContext()),
        // issue 12: MainActivity.createSyncAccount(App.getContext()) (with its import) comes back
        // here when MainActivity joins the build; until then the sync account it creates.
        private val account: Account = Account("Work Rest Sync", "wr-sync.example")
) : ViewModel() {

    private val _rating = MutableLiveData<Resource<List<RatingDto>>>()
    val rating: LiveData<Resource<List<RatingDto>>>
        get() = _rating

    /**
     * Loads once on creation; call fetchRating again to refresh.
     */
    init {
        fetchRating()
    }

    /**
     * Get rating data from wr server
     */
    fun fetchRating() {
        // Runs on the Default dispatcher because blockingGetAuthToken blocks the calling thread,
        // so every update below uses postValue rather than setValue.
        viewModelScope.launch(Dispatchers.Default) {
            // Observers first see loading with no data, so any earlier list is dropped.
            _rating.postValue(Resource.loading(null))

            try {

                val wrToken = "Bearer " + accountManager
                    .blockingGetAuthToken(account, "wr_server_token", false)

                val result = wrServerService.getPublicRatings(
                    wrToken
                )

                _rating.postValue(Resource.success(result))
            } catch (exception: java.lang.Exception) {
                Log.e("rating", "failed to fetch rating", exception)
                // Any failure, whether getting the token or calling the server, ends as an error
                // holding the exception text and no data.
                _rating.postValue(Resource.error(exception.toString(), null))
            }
        }
    }
}
