/*
 * Serializable callback that receives a changed Float value.
 */
package app.callbacks

interface FloatListener : java.io.Serializable {
    fun onValueChanged(value: Float)
}
