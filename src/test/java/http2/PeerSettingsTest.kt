package http2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PeerSettingsTest {

    @Test
    fun mergeCopiesOnlySetIdsAndDefaultsApplyToUnsetOnes() {
        val mine = PeerSettings().set(1, 4096).set(7, 1000)
        val theirs = PeerSettings().set(4, 100).set(7, 2000).set(12, 5)
        mine.merge(theirs)
        assertEquals(4096, mine.headerTableSize)
        assertEquals(2000, mine.initialWindowSize)
        assertEquals(100, mine.maxConcurrentStreams)
        assertEquals(3, mine.size())
        assertFalse(theirs.isSet(12))
        assertEquals(16384, PeerSettings().maxFrameSize(16384))
        assertEquals(65535, PeerSettings().initialWindowSize)
    }
}
