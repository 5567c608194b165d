/*
 * Uses SystemClock.elapsedRealtime, which counts from boot, includes deep sleep and ignores
 * changes to the clock. For example, a start at 1000 and a stop at 4500 give 3500; before any
 * start, the result is 0.
 */
package timing

import android.os.SystemClock

/**
 * Measures elapsed wall time in milliseconds between start() and stop(); while running,
 * elapsed() is the time since start().
 */
class Stopwatch {
    private var startTime = 0L
    private var stopTime = 0L
    private var running = false

    fun start() {
        startTime = SystemClock.elapsedRealtime()
        running = true
    }

    fun stop() {
        stopTime = SystemClock.elapsedRealtime()
        running = false
    }

    fun elapsed(): Long = (if (running) SystemClock.elapsedRealtime() else stopTime) - startTime
}
