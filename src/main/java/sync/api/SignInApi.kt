/*
 * Retrofit sign-in endpoints: one trades a social token for a server token, and the other sends
 * external-id data and gets back a token with a secret.
 */
package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.ExternalIdSignData
import org.fentazo.workresttimer.data.sync.api.pojo.Token
import org.fentazo.workresttimer.data.sync.api.pojo.TokenWithSecret

import retrofit2.http.POST

interface SignInApi {
    @POST("/api/social/sign-in")
    fun signIn(@retrofit2.http.Body token: Token): retrofit2.Call<Token>

    @POST("/api/social/external-id-sign-in")
    fun externalIdSignIn(@retrofit2.http.Body signData: ExternalIdSignData): retrofit2.Call<TokenWithSecret>
}
