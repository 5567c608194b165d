/*
 * Holds the star marks placed on both sides of a title, with the spaces included.
 */
package app.ui

/**
 * Marks set around a title to make it stand out.
 */
object TitleDecoration {
    const val BORDER = " ★ "
}
