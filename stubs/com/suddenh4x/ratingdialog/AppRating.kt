// Stand-in for com.suddenh4x.ratingdialog.AppRating (awesome-app-rating, not served here): it
// counts the calls of showIfMeetsConditions (one per start) in the app's preferences and, from
// the 5th start and 3 days after the first, asks for a rating once: a rating at or above the
// threshold opens the store page, a lower one opens a feedback e-mail to the mail settings.
package com.suddenh4x.ratingdialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.suddenh4x.ratingdialog.preferences.MailSettings
import com.suddenh4x.ratingdialog.preferences.RatingThreshold
import java.util.concurrent.TimeUnit

object AppRating {

    class Builder(private val activity: AppCompatActivity) {
        private var threshold = RatingThreshold.FOUR
        private var mailSettings: MailSettings? = null

        fun setRatingThreshold(ratingThreshold: RatingThreshold): Builder {
            threshold = ratingThreshold
            return this
        }

        fun setMailSettingsForFeedbackDialog(settings: MailSettings): Builder {
            mailSettings = settings
            return this
        }

        /** True when the dialog was shown. */
        fun showIfMeetsConditions(): Boolean {
            val prefs = activity.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val first = prefs.getLong("first_launch", now)
            val launches = prefs.getInt("launch_times", 0) + 1
            prefs.edit().putLong("first_launch", first).putInt("launch_times", launches).apply()
            // The 5 starts and 3 days are fixed here, while the real builder lets both be set.
            if (prefs.getBoolean("done", false) || launches < 5 || now - first < TimeUnit.DAYS.toMillis(3)) {
                return false
            }
            val stars = RatingBar(activity).apply { numStars = 5; stepSize = 1f }
            AlertDialog.Builder(activity)
                .setTitle("How do you like the app?")
                .setView(stars)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    prefs.edit().putBoolean("done", true).apply()
                    // Goes straight to the store or the mail app; the real library first shows a
                    // further store or feedback dialog.
                    activity.startActivity(
                        if (stars.rating >= threshold.stars) storeIntent() else mailIntent()
                    )
                }
                .setNegativeButton("Later") { _, _ -> prefs.edit().putInt("launch_times", 0).apply() }
                .show()
            return true
        }

        private fun storeIntent() =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))

        private fun mailIntent(): Intent {
            val mail = mailSettings
            return Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (mail?.mailAddress ?: "")))
                .putExtra(Intent.EXTRA_SUBJECT, mail?.subject)
        }
    }
}
