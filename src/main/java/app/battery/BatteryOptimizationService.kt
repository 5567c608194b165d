/*
 * Answers whether the app is exempt from battery optimisation and gives the intent that opens the
 * exemptions page. One instance per process holds the application context, so it never keeps an
 * activity alive. The check asks PowerManager about this package on every call, so it reflects
 * changes the user has just made in settings.
 */
package app.battery

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * Whether the system's battery optimisation spares the app, and the settings page to change it.
 */
class BatteryOptimizationService private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: BatteryOptimizationService? = null

        /**
         * Synchronized together with Volatile so that concurrent first calls create only one
         * instance.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): BatteryOptimizationService {
            if (instance == null) {
                instance = BatteryOptimizationService(context.applicationContext)
            }
            return instance!!
        }
    }

    /** Below API 23 there is no battery optimisation, so the app counts as spared. */
    fun isIgnoringOptimizations(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** The system list of battery optimisation exemptions (API 23 and up). */
    fun createSettingsIntent(): Intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
}
