/*
 * Retrofit endpoint that posts device token info with an authorization header, returning the reply
 * body as a String.
 */
package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.DeviceTokenInfo

import retrofit2.http.Header
import retrofit2.http.POST

interface DeviceTokenApi {
    @POST("/api/device/fcm/token")
    fun registerDeviceToken(
        @Header("Authorization") authHeader: String,
        @retrofit2.http.Body deviceTokenInfo: DeviceTokenInfo
    ): retrofit2.Call<String>
}
