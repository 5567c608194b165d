package okhttp3.internal.platform

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.PublicAndroidCertificateChainCleaner as AndroidCertificateChainCleaner
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter as i_2
import okhttp3.internal.platform.android.DeferredSocketAdapter as j_2
import okhttp3.internal.platform.android.SocketAdapter as k_2
import okhttp3.internal.tls.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol as b0_2

/**
 * Android 10+.
 */
class a_2 : Platform() {

  /**
   * Nulls are dropped and only adapters whose isSupported() is true are kept; order matters, since find
   * picks the first that matches a socket.
   */
  private val socketAdapters: List<k_2> = listOfNotNull<k_2>(
      Android10SocketAdapter.buildIfSupported(),
      i_2.buildIfSupported(),
      j_2("com.google.android.gms.org.conscrypt"),
      BouncyCastleSocketAdapter.buildIfSupported()
  ).filter { it.isSupported() }

  override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
      AndroidCertificateChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<b0_2>
  ) {
    // With no matching adapter, nothing is configured.
    socketAdapters
        .find { it.matchesSocket(sslSocket) }
        ?.configureTlsExtensions(sslSocket, hostname, protocols)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
      socketAdapters
          .find { it.matchesSocket(sslSocket) }
          ?.getSelectedProtocol(sslSocket)

  @SuppressLint("NewApi")
  override fun isCleartextTrafficPermitted(hostname: String) =
      NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

  companion object {
    // Evaluated once at class load; API 29 gates this platform.
    private val isSupported: Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= 29

    fun a(): Platform? {
      return if (b()) a_2() else null
    }

    fun b(): Boolean = isSupported
  }
}
