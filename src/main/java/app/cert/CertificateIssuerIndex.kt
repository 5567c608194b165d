/*
 * Indexes certificates by subject name so an issuer can be found for a certificate. A lookup by
 * the certificate's issuer name narrows the candidates, then signature verification picks one.
 */
package app.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex(vararg certificates: X509Certificate) : IssuerFinder {
    private val certsBySubject: Map<X500Principal, Set<X509Certificate>>

    init {
        val map = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        for (certificate in certificates) {
            // Certificates sharing a subject are grouped into one set, where equal certificates
            // collapse.
            val set = map.getOrPut(certificate.subjectX500Principal) { mutableSetOf() }
            set.add(certificate)
        }
        certsBySubject = map
    }

    override fun findIssuer(certificate: X509Certificate): X509Certificate? {
        val certsForIssuer = certsBySubject[certificate.issuerX500Principal]

        // The first candidate whose public key verifies the signature wins; any exception from
        // verification rejects that candidate. The result is null when no subject matches or no
        // key verifies.
        return certsForIssuer?.firstOrNull { candidate ->
            try {
                certificate.verify(candidate.publicKey)
                return@firstOrNull true
            } catch (ignored: Exception) {
            }
            return@firstOrNull false
        }
    }

    override fun equals(other: Any?): Boolean = other === this || other is CertificateIssuerIndex
            && other.certsBySubject == certsBySubject

    override fun hashCode(): Int = certsBySubject.hashCode()
}
