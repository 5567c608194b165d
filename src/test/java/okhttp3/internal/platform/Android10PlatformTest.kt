/*
 * Checks Android10Platform on the Robolectric JVM. buildIfSupported offers nothing there, yet an
 * instance built directly can still configure a socket. It reports no selected protocol, permits
 * cleartext for the host, and builds a chain cleaner that ends the chain with the trusted root.
 */
package okhttp3.internal.platform

import app.cert.cert
import app.cert.trusting
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Android10PlatformTest {

    @Test
    fun androidTenPlatformFallsBackWhereNoAdapterOrExtensionApplies() {
        // Robolectric's VM is not Dalvik, so OkHttp does not see Android and offers no platform
        assertNull(Android10Platform.buildIfSupported())
        val platform = Android10Platform()
        // A fresh, unconnected SSLSocket from the JVM's default context.
        val socket = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket

        platform.configureTlsExtensions(socket, "leaf.test", listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        // No handshake has taken place, so no protocol was negotiated and the result is null.
        assertNull(platform.getSelectedProtocol(socket))
        assertTrue(platform.isCleartextTrafficPermitted("leaf.test"))
        // The chain cleaner is built for a trust set holding only root. It returns the leaf
        // followed by that root; the second cert("leaf") is expected to compare equal to the
        // first.
        val root = cert("root")
        assertEquals(listOf(cert("leaf"), root),
            platform.buildCertificateChainCleaner(trusting(root)).clean(listOf(cert("leaf")), "leaf.test"))
    }
}
