/*
 * A compile-time constant: a space followed by Unicode escapes, inlined wherever it is used.
 */
package utils

object TextConstants {
    /** Appended to the premium dialogs' messages; the same in every language. */
    const val PREMIUM_DIALOG_SUFFIX = " \uD83D\uDE42"
}
