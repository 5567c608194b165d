package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.DeviceTokenInfo

import s9.i_2
import s9.o_2

/**
 * SyncApiClient only logs a non-200 reply here and never throws on it.
 */
interface DeviceTokenApi {
    @o_2("/api/device/fcm/token")
    fun registerDeviceToken(
        @i_2("Authorization") authHeader: String,
        @s9.a_2 deviceTokenInfo: DeviceTokenInfo
    ): q9.a_2<String>
}
