/*
 * Declares the lookup that maps a certificate to the certificate that issued it, when one is
 * known.
 */
package app.cert

import java.security.cert.X509Certificate

/** Finds the certificate that issued and signed [certificate], or null when none is known. */
interface IssuerFinder {
    fun findIssuer(certificate: X509Certificate): X509Certificate?
}
