/*
 * Pairs an integer index with a ClickListener in one Serializable object.
 */
package app.callbacks

class ClickListenerHolder(
    val index: Int,
    val listener: ClickListener
) : java.io.Serializable
