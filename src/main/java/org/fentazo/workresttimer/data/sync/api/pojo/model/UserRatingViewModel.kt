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
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingDto
import sync.api.SyncApiClient

class UserRatingViewModel(
    private val wrServerService: SyncApiClient
    = SyncApiClient.get(App.getContext()),
    private val accountManager: AccountManager
    = AccountManager.get(App.getContext()),
    // issue 12: MainActivity.createSyncAccount(App.getContext()) (with its import) comes back here
    // when MainActivity joins the build; until then the sync account it creates.
    private val account: Account = Account("Work Rest Sync", "wr-sync.example")
) : ViewModel() {


    private val rating = MutableLiveData<Resource<UserRatingDto>>()
    val userRating: LiveData<Resource<UserRatingDto>>
        get() = rating

    /**
     * Runs once per ViewModel instance, so the fetch is not repeated when observers re-subscribe
     * after a configuration change.
     */
    init {
        fetchUserRating()
    }

    private fun fetchUserRating() {
        // blockingGetAuthToken blocks and must stay off the main thread; values are therefore sent
        // with postValue, not setValue.
        viewModelScope.launch(Dispatchers.IO) {
            rating.postValue(Resource.loading(null))

            try {
                // false means no notification is raised if the token cannot be obtained; that
                // failure lands in the catch instead.
                val authToken = accountManager.blockingGetAuthToken(account,
                    "wr_server_token", false)

                val header = "Bearer $authToken"

                val ratingUserDto = wrServerService.getUserRating(header)

                rating.postValue(Resource.success(ratingUserDto))
            } catch (e: Exception) {
                Log.e("rating", "failed to fetch user rating", e)
                // Observers get only the exception's toString text and null data.
                rating.postValue(Resource.error(e.toString(), null))
            }
        }
    }
}
