/*
 * Retrofit endpoint that fetches the caller's rating history as a list, suspending until the
 * response is decoded.
 */
package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingHistoryDto

import retrofit2.http.GET
import retrofit2.http.Header

interface RatingHistoryApi {
    @GET("/api/current-social-users-public-rating-history")
    suspend fun fetchRatingHistory(
        @Header("Authorization") authHeader: String
    ): List<UserRatingHistoryDto>
}
