package org.fentazo.workresttimer.circle

object Utils {
    /** Wall-clock time in milliseconds, the unit of the activities' stored dates. */
    @JvmStatic
    fun getTimeNow(): Long = System.currentTimeMillis()
}
