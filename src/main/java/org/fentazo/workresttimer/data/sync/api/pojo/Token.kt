package org.fentazo.workresttimer.data.sync.api.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body and reply of the social sign-in: the Google ID token going out, the server token coming
 * back, under the same key as TokenWithSecret's token.
 */
data class Token(
    @Expose
    @SerializedName("id_token")
    val token: String
)
