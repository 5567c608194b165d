/*
 * Pairs an integer index with a FloatListener in one Serializable object.
 */
package app.callbacks

class FloatListenerHolder(
    val index: Int,
    val listener: FloatListener
) : java.io.Serializable
