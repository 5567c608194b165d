/*
 * Pairs an integer index with a TextListener in one Serializable object.
 */
package app.callbacks

class TextListenerHolder(
    val index: Int,
    val listener: TextListener
) : java.io.Serializable
