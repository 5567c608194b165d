/*
 * Wraps a material dialog in setter names shaped like AlertDialog.Builder, so code written in that
 * style can drive it. Each setter applies to the wrapped dialog at once, and show displays it. The
 * list and time picker extensions reach the same dialog through the public field.
 */
package app.dialog

import android.content.Context
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

/**
 * AlertDialog-style names over a material dialog, which stays reachable as [dialog].
 */
class DialogBuilder(context: Context) {

    val dialog = MaterialDialog(context)

    fun setTitle(@StringRes title: Int) {
        dialog.title(title)
    }

    fun setMessage(@StringRes message: Int) {
        dialog.message(message)
    }

    fun setMessage(text: CharSequence) {
        dialog.message(text = text)
    }

    fun setPositiveButton(@StringRes text: Int, click: (() -> Unit)? = null) {
        dialog.positiveButton(text) { click?.invoke() }
    }

    fun setNegativeButton(@StringRes text: Int, click: (() -> Unit)? = null) {
        dialog.negativeButton(text) { click?.invoke() }
    }

    fun show() {
        dialog.show()
    }
}
