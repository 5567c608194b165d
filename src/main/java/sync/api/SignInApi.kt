package sync.api

import org.fentazo.workresttimer.data.sync.api.pojo.ExternalIdSignData
import org.fentazo.workresttimer.data.sync.api.pojo.Token
import org.fentazo.workresttimer.data.sync.api.pojo.TokenWithSecret

import s9.o_2

/**
 * The only interface with no Authorization parameter, because each call trades an identity for a
 * token.
 */
interface SignInApi {
    @o_2("/api/social/sign-in")
    fun signIn(@s9.a_2 token: Token): q9.a_2<Token>

    @o_2("/api/social/external-id-sign-in")
    fun externalIdSignIn(@s9.a_2 signData: ExternalIdSignData): q9.a_2<TokenWithSecret>
}
