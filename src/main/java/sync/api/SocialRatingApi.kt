package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingDto

import s9.f_2
import s9.i_2

/**
 * Each call takes the complete Authorization header value from the caller and suspends instead of
 * returning a call object.
 */
interface SocialRatingApi {
    @f_2("/api/social-users-public-rating")
    suspend fun fetchPublicRatings(
        @i_2("Authorization") authHeader: String
    ): List<RatingDto>

    @f_2("/api/current-social-users-public-rating")
    suspend fun fetchCurrentUserRating(
        @i_2("Authorization") authHeader: String
    ): UserRatingDto
}
