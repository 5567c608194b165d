/*
 * Suspending Retrofit endpoints for ratings: one returns the public rating list and the other the
 * current user's rating, each authorized by the header passed in.
 */
package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingDto

import retrofit2.http.GET
import retrofit2.http.Header

interface SocialRatingApi {
    @GET("/api/social-users-public-rating")
    suspend fun fetchPublicRatings(
        @Header("Authorization") authHeader: String
    ): List<RatingDto>

    @GET("/api/current-social-users-public-rating")
    suspend fun fetchCurrentUserRating(
        @Header("Authorization") authHeader: String
    ): UserRatingDto
}
