// Stand-in for OkHttp 4.7.2's AndroidCertificateChainCleaner (okhttp3.internal.platform.android),
// which OkHttp keeps `internal`; named apart so that it does not shadow OkHttp's own class. Only
// what okhttp3/internal/platform/a_2.kt calls: buildIfSupported(trustManager) and clean().
package okhttp3.internal.platform.android

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

/** Lets Android's X509TrustManagerExtensions build the trusted chain for a host. */
class PublicAndroidCertificateChainCleaner(
    private val extensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        val certificates = chain.map { it as X509Certificate }.toTypedArray()
        try {
            return extensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (e: CertificateException) {
            throw SSLPeerUnverifiedException(e.message).apply { initCause(e) }
        }
    }

    companion object {
        fun buildIfSupported(trustManager: X509TrustManager): PublicAndroidCertificateChainCleaner? =
            try {
                PublicAndroidCertificateChainCleaner(X509TrustManagerExtensions(trustManager))
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
