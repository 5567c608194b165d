/*
 * Compile-time constants. BUTTON_PREFIX carries its own trailing space, and SUBSCRIPTION_PREFIX is
 * the same mark without the space.
 */
package ui

/**
 * Marks set around texts of the donate screen: the highlighted plan's tag, an owned donation's
 * button and an active subscription's tag.
 */
object TextDecorations {
    const val TAG_DECORATION = "\u2605"
    const val BUTTON_PREFIX = "\u2713 "
    const val SUBSCRIPTION_PREFIX = "\u2713"
}
