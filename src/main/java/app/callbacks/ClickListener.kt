/*
 * Serializable callback with a single no-argument click method.
 */
package app.callbacks

interface ClickListener : java.io.Serializable {
    fun onClick()
}
