/*
 * Carries a device id, token, time zone and language key, all required.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

data class DeviceTokenInfo(
    var deviceId: String,
    var token: String,
    var timeZone: String,
    var langKey: String
)
