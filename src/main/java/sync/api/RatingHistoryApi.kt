package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingHistoryDto

import s9.f_2
import s9.i_2

/**
 * SyncApiClient builds this on its 30-second client, unlike every other interface.
 */
interface RatingHistoryApi {
    @f_2("/api/current-social-users-public-rating-history")
    suspend fun fetchRatingHistory(
        @i_2("Authorization") authHeader: String
    ): List<UserRatingHistoryDto>
}
