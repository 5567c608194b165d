/*
 * Shows the signed-in Google account in a settings row and turns one button into either a sign-in
 * or a sign-out control. Each time the row is bound, it looks up the last signed-in account. If
 * there is one, it fills in the avatar, name and email. It then rewires the button so a click goes
 * to signInListener or signOutListener. Both listeners are read only when the button is clicked,
 * so they must be assigned before the row can be tapped.
 */
package org.fentazo.workresttimer.gui.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.shobhitpuri.custombuttons.GoogleSignInButton
import app.logging.Logger
import app.ui.loadCircularImage
import org.fentazo.workresttimer.R

class AccountPreference : Preference {

    /**
     * On every bind this is replaced by the button from the row layout, so a button passed to the
     * first constructor is kept only until binding.
     */
    private lateinit var signInButton: GoogleSignInButton
    private lateinit var accountSummary: TextView

    lateinit var signInListener: View.OnClickListener
    lateinit var signOutListener: View.OnClickListener

    constructor(context: Context, signInButton: GoogleSignInButton) : super(context) {
        this.signInButton = signInButton
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Only this constructor sets the custom layout, which must contain the button, summary and
        // avatar ids that onBindViewHolder looks up.
        this.layoutResource = R.layout.account_preference
    }

    private fun bindSignInListener() {
        signInButton.setOnClickListener { onSignInClick(it) }
        signInButton.text = context.getString(R.string.google_sign_in_button)
        // Clears any name and email left over from an earlier signed-in bind, so the row does not
        // keep showing an account that has signed out.
        accountSummary.text = null
    }

    private fun onSignInClick(view: View) {
        Logger.log("G_SIGN", "Sign in button listener call")
        signInListener.onClick(view)
    }

    private fun bindSignOutState() {
        signInButton.setOnClickListener { onSignOutClick(it) }
        signInButton.text = context.getString(R.string.google_sign_out_button_exit)
    }

    private fun onSignOutClick(view: View) {
        Logger.log("G_SIGN", "Sign out button listener call")
        signOutListener.onClick(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        signInButton = holder.findViewById(R.id.sign_in_google_button) as GoogleSignInButton
        accountSummary = holder.findViewById(R.id.account_summary) as TextView

        // The lookup runs on every bind, so rebinding the row picks up any sign-in or sign-out
        // that happened since the last bind.
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account != null) {
            account.photoUrl?.let {
                val accountAvatar = holder.findViewById(R.id.account_avatar) as ImageView
                accountAvatar.loadCircularImage(it.toString())
            }
            // The display name goes on the first line and the email on the second.
            accountSummary.text = account.displayName + "\n" + account.email
        }

        if (account == null) {
            bindSignInListener()
        } else {
            bindSignOutState()
        }
    }
}
