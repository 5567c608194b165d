/*
 * Forwards debug, error, info, verbose and warn messages to Android's Log under one fixed tag.
 * Each call is dropped when the enabled flag is false.
 */
package app.rating

import android.util.Log

internal object AppRatingLogger {

    private const val tag = "awesome_app_rating"

    /**
     * Starts true, and no code in this object reassigns it, so every call logs.
     */
    private var enabled = true

    fun debug(logMessage: String) {
        if (enabled) {
            Log.d(tag, logMessage)
        }
    }

    fun error(logMessage: String) {
        if (enabled) {
            Log.e(tag, logMessage)
        }
    }

    fun info(logMessage: String) {
        if (enabled) {
            Log.i(tag, logMessage)
        }
    }

    fun verbose(logMessage: String) {
        if (enabled) {
            Log.v(tag, logMessage)
        }
    }

    fun warn(logMessage: String) {
        if (enabled) {
            Log.w(tag, logMessage)
        }
    }
}
