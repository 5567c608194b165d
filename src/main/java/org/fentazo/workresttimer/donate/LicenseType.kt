/*
 * Enumerates the three license kinds: purchased, trialed, or free.
 */
package org.fentazo.workresttimer.donate

internal enum class LicenseType {
    PURCHASED,
    TRIALED,
    FREE,
}
