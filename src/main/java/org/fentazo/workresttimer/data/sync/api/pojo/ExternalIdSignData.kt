/*
 * Immutable Gson payload of three exposed fields; externalId and secret serialize under the JSON
 * names external_id and user_secret.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ExternalIdSignData(
    @Expose @SerializedName("external_id") val externalId: String,
    @Expose val key: String,
    @Expose @SerializedName("user_secret") val secret: String
)
