/*
 * Checks this package's PeerSettings merge and lookups, and that PushEventHandler.NONE accepts
 * every push event while consuming the data bytes it is handed.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Http2Test {

    @Test
    fun mergeCopiesOnlySetIdsAndKeepsTheRest() {
        // Trace of the merge: mine {1: 4096, 7: 1000} with theirs {7: 2000, 4: 100} gives {1:
        // 4096, 7: 2000, 4: 100}. Ids 1, 7 and 4 read back as header table size, initial window
        // size and max concurrent streams.
        val mine = PeerSettings().set(1, 4096).set(7, 1000)
        val theirs = PeerSettings().set(7, 2000).set(4, 100)

        mine.merge(theirs)

        assertEquals(4096, mine.headerTableSize)
        assertEquals(2000, mine.initialWindowSize)
        assertEquals(100, mine.maxConcurrentStreams)
        // Id for max frame size was never set, so the given default 16384 comes back.
        assertEquals(16384, mine.maxFrameSize(16384))
        // Three ids are set after the merge, id 7 counted once.
        assertEquals(3, mine.size())
        // set(10, 1) returns the settings but leaves id 10 unset.
        assertFalse(mine.set(10, 1).isSet(10))
    }

    @Test
    fun noneAcceptsEverythingAndSkipsTheDataBytes() {
        val source = Buffer().writeUtf8("abcdef")

        // With a byte count of 4, the first four bytes of "abcdef" are skipped, leaving "ef", and
        // the call answers true.
        assertTrue(PushEventHandler.NONE.onData(3, source, 4, true))
        assertEquals("ef", source.readUtf8())
        assertTrue(PushEventHandler.NONE.onRequest(3, emptyList(), false))
        // onReset returns nothing; the test only shows it does not throw.
        PushEventHandler.NONE.onReset(3, ErrorCode.CANCEL)
    }
}
