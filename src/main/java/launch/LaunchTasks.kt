/*
 * Logs a debug line naming the activity's class when the main screen's launch point is reached.
 */
package launch

import android.app.Activity
import app.logging.Logger

/**
 * Chores run once the main screen is set up. The project names none beyond what MainActivity
 * runs itself, so this only marks the point in the log.
 */
object LaunchTasks {

    @JvmStatic
    fun run(activity: Activity) {
        Logger.debug("LaunchTasks", "launch tasks for " + activity.javaClass.simpleName)
    }
}
