/*
 * A process-wide singleton, created eagerly with the class. clear removes only the "g_id" key from
 * the default shared preferences, through apply, and leaves every other preference as it is.
 */
package session

import androidx.preference.PreferenceManager
import org.fentazo.workresttimer.App

/**
 * The signed-in user's session: the Google id stored at sign-in (default preferences, key "g_id",
 * as MainActivity keeps it).
 */
class UserSession private constructor() {

    companion object {
        private val instance = UserSession()

        @JvmStatic
        fun getInstance(): UserSession = instance
    }

    /** Forgets the signed-in user. */
    fun clear() {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("g_id").apply()
    }
}
