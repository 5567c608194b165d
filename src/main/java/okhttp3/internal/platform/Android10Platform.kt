/*
 * Adapts OkHttp's Platform to Android 10 and later. TLS extension setup and reading the negotiated
 * protocol go to the first socket adapter that claims the socket. Certificate chain cleaning
 * prefers the Android cleaner and falls back to the base class, and cleartext checks defer to the
 * system network security policy. The file-level suppressions let this code reach OkHttp internal
 * members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package okhttp3.internal.platform

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okhttp3.internal.tls.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/**
 * Android 10+.
 */
class Android10Platform : Platform() {

  /**
   * Nulls are dropped and only adapters whose isSupported() is true are kept; order matters, since find
   * picks the first that matches a socket.
   */
  private val socketAdapters: List<SocketAdapter> = listOfNotNull<SocketAdapter>(
      Android10SocketAdapter.buildIfSupported(),
      ConscryptSocketAdapter.buildIfSupported(),
      DeferredSocketAdapter("com.google.android.gms.org.conscrypt"),
      BouncyCastleSocketAdapter.buildIfSupported()
  ).filter { it.isSupported() }

  /**
   * A null from AndroidCertificateChainCleaner.buildIfSupported selects the base Platform cleaner
   * instead.
   */
  override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
      AndroidCertificateChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
    // When no adapter matches the socket, no TLS extensions are set and the call does nothing.
    socketAdapters
        .find { it.matchesSocket(sslSocket) }
        ?.configureTlsExtensions(sslSocket, hostname, protocols)
  }

  /**
   * Yields null when no adapter matches the socket.
   */
  override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
      socketAdapters
          .find { it.matchesSocket(sslSocket) }
          ?.getSelectedProtocol(sslSocket)

  /**
   * The lint suppression covers an API 24 call; instances made through buildIfSupported exist only
   * at API 29 or above.
   */
  @SuppressLint("NewApi")
  override fun isCleartextTrafficPermitted(hostname: String) =
      NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

  companion object {
    // Computed once when the companion is initialised. Below API 29, buildIfSupported returns null
    // instead of an instance.
    val isSupported: Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun buildIfSupported(): Platform? {
      return if (isSupported) Android10Platform() else null
    }
  }
}
