/*
 * Keeps one instance per process, built on the first getInstance call from the application context
 * so that no activity is held. The constructor registers the defaults asynchronously, and
 * getRemoteConfig hands out the same FirebaseRemoteConfig for callers to fetch from and read.
 */
package remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.fentazo.workresttimer.R

/**
 * The app's remote configuration: Firebase Remote Config with the in-app defaults
 * (R.xml.remote_config_defaults), which answer until a fetch activates other values.
 */
class RemoteConfigService private constructor(context: Context) {

    private val config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance(context)

    init {
        config.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun getRemoteConfig(): FirebaseRemoteConfig = config

    companion object {
        @Volatile
        private var instance: RemoteConfigService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): RemoteConfigService {
            // Synchronized makes the check and the creation one step, so concurrent first calls
            // build only one instance.
            return instance ?: RemoteConfigService(context.applicationContext).also { instance = it }
        }
    }
}
