/*
 * Checks issuer lookup and chain building against three PEM test certificates loaded from the
 * classpath under /app/cert. The helpers are internal, so the rest of the test module can see
 * them. cert throws a NullPointerException through !! when no such resource exists.
 */
package app.cert

import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

// root signed leaf; impostor carries root's subject name but its own key
internal fun cert(name: String): X509Certificate =
    CertTest::class.java.getResourceAsStream("/app/cert/$name.pem")!!.use {
        CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
    }

internal fun trusting(root: X509Certificate): X509TrustManager {
    // load(null, null) sets up an empty key store, which then holds root as its only trusted
    // entry.
    val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setCertificateEntry("root", root) }
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
    // single() requires the factory to return exactly one trust manager.
    return factory.trustManagers.single() as X509TrustManager
}

class CertTest {
    private val root = cert("root")
    private val impostor = cert("impostor")
    private val leaf = cert("leaf")

    @Test
    fun issuerIndexFindsTheSignerAndNotAnImpostor() {
        // The impostor matches leaf's issuer name but did not sign it, so getting root back shows
        // the index checks the signature and not just the name.
        assertSame(root, CertificateIssuerIndex(impostor, root).findIssuer(leaf))
        assertNull(CertificateIssuerIndex(impostor).findIssuer(leaf))
        // Equality ignores the order in which the certificates were given.
        assertEquals(CertificateIssuerIndex(root, impostor), CertificateIssuerIndex(impostor, root))
    }

    @Test
    fun cleanerBuildsTheChainUpToTheTrustedRoot() {
        // Starting from leaf alone, clean appends root, the trust manager's only anchor.
        assertEquals(listOf(leaf, root), CertificateCleaner[trusting(root)].clean(listOf(leaf), "leaf.test"))
    }
}
