/*
 * Dialog callback that clears the user session and then asks the settings fragment's listener to
 * sign out; the listener call is skipped when it is null.
 */
package org.fentazo.workresttimer.fragments

import com.afollestad.materialdialogs.MaterialDialog
import session.UserSession

internal class SignOutAction(private val fragment: SettingsFragment) : (MaterialDialog) -> kotlin.Unit {
    override fun invoke(dialog: MaterialDialog) {
        UserSession.getInstance().clear()
        fragment.mListener?.signOut()
    }
}
