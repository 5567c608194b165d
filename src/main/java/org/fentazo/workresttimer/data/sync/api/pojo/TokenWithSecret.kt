/*
 * Pairs a token and a secret, which Gson maps to the JSON keys id_token and user_secret.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TokenWithSecret(
    @Expose
    @SerializedName("id_token")
    val token: String,

    @Expose
    @SerializedName("user_secret")
    val secret: String
)
