/*
 * Three trial states: not started, still active, or already expired.
 */
package org.fentazo.workresttimer.donate

internal enum class TrialStatus {
    NOT_STARTED,
    ACTIVE,
    EXPIRED,
}
