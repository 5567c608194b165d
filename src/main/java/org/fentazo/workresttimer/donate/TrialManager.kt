package org.fentazo.workresttimer.donate

import android.content.Context
import app.logging.Logger
import io.realm.Realm
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import org.fentazo.workresttimer.settings.Settings

internal class TrialManager private constructor(context: Context) {

    /**
     * plusDays keeps the local wall-clock time, so a trial starting 10:00 ends at 10:00 two days
     * later, even across a DST change.
     */
    private fun computeTrialEnd(trialStart: Date): ZonedDateTime {
        // convert Date to local timezone
        val trialStartLocalTz =
            ZonedDateTime.ofInstant(trialStart.toInstant(), ZoneId.systemDefault())

        // add two days to trial start to get trial end
        return trialStartLocalTz.plusDays(TRIAL_PERIOD_DAYS)
    }

    /**
     * Recomputed against the current clock on every read; nothing is cached.
     */
    val trialStatus: TrialStatus
        get() {
            val realm = Realm.getDefaultInstance()

            var trialStatus: TrialStatus = TrialStatus.NOT_STARTED

            // Read the settings inside use, because the Realm instance is closed afterwards.
            realm.use {
                val settings = realm.where(Settings::class.java).findFirst()
                if (settings != null && settings.trialStartDate != null) {
                    // get trial start from settings, convert to local timezone,
                    // add duration to get trial end time
                    // and see if it is before current time
                    val trialEnd: ZonedDateTime =
                        computeTrialEnd(settings.trialStartDate)

                    Logger.d("trial", "trialStart: " + settings.trialStartDate)
                    Logger.d("trial", "trialExpired: $trialEnd")

                    // At exactly the end instant the trial already counts as EXPIRED.
                    trialStatus =
                        if (Instant.now().isBefore(trialEnd.toInstant()))
                            TrialStatus.ACTIVE
                        else
                            TrialStatus.EXPIRED

                }
            }

            Logger.d("trial", "trial status: $trialStatus")

            return trialStatus
        }

    // singleton object
    companion object {
        // duration of trial period
        private const val TRIAL_PERIOD_DAYS: Long = 2

        @Volatile
        private var INSTANCE: TrialManager? = null

        /**
         * Synchronized creation yields one instance; the context from later calls is ignored.
         */
        @JvmStatic
        @Synchronized
        fun getOrCreate(context: Context) : TrialManager {
            var instance = INSTANCE
            if (instance == null) {
                instance = TrialManager(context)
                INSTANCE = instance
            }
            return instance
        }
    }

}
