/*
 * Checks that AppRatingLogger writes warnings and errors to Android's log under one tag, in call
 * order, as Robolectric's ShadowLog records them.
 */
package app.rating

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppRatingLoggerTest {

    @Test
    fun logsEachLevelUnderOneTag() {
        AppRatingLogger.warn("slow")
        AppRatingLogger.error("failed")

        // Only entries of this tag are returned, so log lines from elsewhere do not disturb the
        // comparison.
        val logs = ShadowLog.getLogsForTag("awesome_app_rating")
        assertEquals(listOf(Log.WARN to "slow", Log.ERROR to "failed"), logs.map { it.type to it.msg })
    }
}
