/*
 * Retrofit endpoints for record sync, each taking an authorization header: pushing local records,
 * fetching records, and storing the date of a successful sync on the server. Each returns a
 * blocking Call that SyncApiClient executes.
 */
package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.InstantDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords

import retrofit2.http.Header
import retrofit2.http.POST

interface SyncApi {
    @POST("/api/sync/push-records")
    fun pushRecords(
        @Header("Authorization") authHeader: String,
        @retrofit2.http.Body syncRecords: SyncRecords
    ): retrofit2.Call<String>

    /**
     * Gson serializes the Boolean body as a bare JSON true or false.
     */
    @POST("/api/sync/get-records")
    fun getRecords(
        @Header("Authorization") authHeader: String,
        @retrofit2.http.Body fullSync: Boolean
    ): retrofit2.Call<SyncRecords>

    @POST("/api/sync/set-server-successful-sync-date")
    fun setServerSuccessfulSyncDate(
        @Header("Authorization") authHeader: String,
        @retrofit2.http.Body instantDto: InstantDto
    ): retrofit2.Call<String>
}
