package org.fentazo.workresttimer.fragments

import com.afollestad.materialdialogs.MaterialDialog as DialogBuilder
import session.UserSession

internal class SignOutAction(private val fragment: SettingsFragment) : (DialogBuilder) -> kotlin.Unit {
    override fun invoke(p1: DialogBuilder) {
        // The session is cleared even when no listener is attached.
        UserSession.getInstance().clear()
        fragment.mListener?.signOut()
    }
}
