/*
 * make only builds the Snackbar; the caller must call show() for it to appear.
 */
package ui

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Builds the app's snackbars. duration is a Snackbar length constant or a time in milliseconds.
 */
object SnackbarHelper {

    @JvmStatic
    fun make(view: View, text: String, duration: Int): Snackbar = Snackbar.make(view, text, duration)
}
