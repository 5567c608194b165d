/*
 * Abstract contract for cleaning a certificate chain for a hostname; its companion `get` operator,
 * used as CertificateCleaner[trustManager], returns the OkHttp platform's own
 * CertificateChainCleaner.
 */
package app.cert

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.CertificateChainCleaner

abstract class CertificateCleaner {
    abstract fun clean(
        chain: List<Certificate>,
        hostname: String
    ): List<Certificate>

    companion object {
        operator fun get(
            trustManager: X509TrustManager
        ): CertificateChainCleaner {
            return Platform.get().buildCertificateChainCleaner(trustManager)
        }
    }
}
