/*
 * Serializable callback that receives a text result as a String.
 */
package app.callbacks

interface TextListener : java.io.Serializable {
    fun onTextResult(text: String)
}
