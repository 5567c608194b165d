/*
 * Round-trips a TextListenerHolder through Java serialization and checks that both parts come back
 * working: the index is still 3, and the deserialized Recorder still records the text passed to
 * it.
 */
package app.callbacks

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test

class ListenerHolderTest {

    class Recorder : TextListener {
        var last: String? = null
        override fun onTextResult(text: String) { last = text }
    }

    @Test
    fun holderSurvivesSerializationWithItsListener() {
        // use closes the ObjectOutputStream before toByteArray is read, which flushes its buffered
        // data into the byte array.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(TextListenerHolder(3, Recorder())) } }
        val copy = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject() as TextListenerHolder

        copy.listener.onTextResult("done")

        assertEquals(3, copy.index)
        assertEquals("done", (copy.listener as Recorder).last)
    }
}
