package okhttp3.internal.platform

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import h7.i_2
import h7.j_2
import h7.k_2
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import y6.b0_2

/**
 * Android 10+.
 */
class a_2 : Platform() {

  /**
   * Nulls are dropped and only adapters whose a() is true are kept; order matters, since find
   * picks the first that matches a socket.
   */
  private val socketAdapters: List<k_2> = listOfNotNull<k_2>(
      h7.a_2.a.a(),
      i_2.a.a(),
      j_2("com.google.android.gms.org.conscrypt"),
      h7.g_2.a.a()
  ).filter { it.a() }

  override fun buildCertificateChainCleaner(trustManager: X509TrustManager): j7.c_2 =
      h7.b_2.d.a(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<b0_2>
  ) {
    // With no matching adapter, nothing is configured.
    socketAdapters
        .find { it.c(sslSocket) }
        ?.d(sslSocket, hostname, protocols)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
      socketAdapters
          .find { it.c(sslSocket) }
          ?.b(sslSocket)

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
