/*
 * Turns a millisecond count into localised text from string resources. Both public overloads widen
 * to one Long version. That version truncates to whole seconds and adds the hours, minutes and
 * seconds parts only when each is non-zero.
 */
package app.time

import android.content.Context
import org.fentazo.workresttimer.R

/**
 * Formats a duration in milliseconds as hours, minutes and seconds, leaving out zero parts:
 * 5_400_000 gives "1 h 30 min". A duration under one second gives an empty string.
 */
object TimeFormatter {

    @JvmStatic
    fun format(context: Context, millis: Float): String = format(context, millis.toLong())

    @JvmStatic
    fun format(context: Context, millis: Int): String = format(context, millis.toLong())

    private fun format(context: Context, millis: Long): String {
        val totalSeconds = millis / 1000
        val parts = mutableListOf<String>()
        if (totalSeconds >= 3600) parts.add(context.getString(R.string.time_format_hours, totalSeconds / 3600))
        if (totalSeconds % 3600 >= 60) parts.add(context.getString(R.string.time_format_minutes, totalSeconds % 3600 / 60))
        // Negative input also gives empty text, because every remainder is then zero or negative;
        // for example, -5000 gives -5 seconds and no part.
        if (totalSeconds % 60 > 0) parts.add(context.getString(R.string.time_format_seconds, totalSeconds % 60))
        return parts.joinToString(" ")
    }
}
