/*
 * Reads the keep-screen-on setting from the default Realm and sets or clears the window flag to
 * match. Calling it again after the setting changes therefore undoes the earlier state.
 */
package app.screen

import android.app.Activity
import android.view.WindowManager
import io.realm.Realm
import org.fentazo.workresttimer.settings.Settings

/**
 * Applies the stored keep-screen-on setting to the activity's window.
 */
object ScreenSetup {

    @JvmStatic
    fun setUp(activity: Activity?) {
        if (activity == null) {
            return
        }
        // A missing settings row counts as off.
        val keepScreenOn = Realm.getDefaultInstance().use { realm ->
            realm.where(Settings::class.java).findFirst()?.isKeepScreenOn() ?: false
        }
        if (keepScreenOn) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
