package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.InstantDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords

import s9.i_2
import s9.o_2

/**
 * Every call needs the Authorization header, and SyncApiClient turns a 401 from any of them into
 * UserUnauthorizedException.
 */
interface SyncApi {
    @o_2("/api/sync/push-records")
    fun pushRecords(
        @i_2("Authorization") authHeader: String,
        @s9.a_2 syncRecords: SyncRecords
    ): q9.a_2<String>

    @o_2("/api/sync/get-records")
    fun getRecords(
        @i_2("Authorization") authHeader: String,
        @s9.a_2 fullSync: Boolean
    ): q9.a_2<SyncRecords>

    @o_2("/api/sync/set-server-successful-sync-date")
    fun setServerSuccessfulSyncDate(
        @i_2("Authorization") authHeader: String,
        @s9.a_2 instantDto: InstantDto
    ): q9.a_2<String>
}
