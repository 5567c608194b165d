/*
 * Holds up to ten HTTP/2 peer setting values keyed by id, plus a mask of which ids were received.
 * Each getter returns the stored value when its id is set and a fixed default otherwise. merge
 * copies another instance's set values over this one.
 */
package http2

// Setting values indexed by id; one bit per id in the presence mask records which values are set.
class PeerSettings {
    private var presence = 0

    val headerTableSize: Int
        get() = if (presence and (1 shl 1) != 0) {
            values[1]
        } else {
            -1
        }

    val initialWindowSize: Int
        get() = if (presence and (1 shl 7) != 0) {
            values[7]
        } else {
            // 65535 is the HTTP/2 default initial flow-control window, used when the peer sends
            // none.
            65535
        }

    fun maxFrameSize(defaultValue: Int): Int {
        return if (presence and (1 shl 5) != 0) {
            values[5]
        } else {
            defaultValue
        }
    }

    val maxConcurrentStreams: Int
        get() = if (presence and (1 shl 4) != 0) {
            values[4]
        } else {
            Int.MAX_VALUE
        }

    private val values = IntArray(10)

    fun isSet(id: Int): Boolean = presence and (1 shl id) != 0

    fun merge(other: PeerSettings) {
        // Only ids the other instance has set are copied, and they overwrite ours. Unset ids keep
        // their current values.
        for (id in 0 .. 9) {
            if (other.isSet(id)) {
                set(id, other.valueAt(id))
            }
        }
    }

    operator fun set(id: Int, value: Int): PeerSettings {
        // Ids outside 0..9 are dropped silently, and presence stays unchanged.
        if (id < 0 || id >= values.size) {
            return this
        }
        // For example, set(4, 100) turns on bit value 16, and after that maxConcurrentStreams
        // returns 100.
        presence = presence or (1 shl id)
        values[id] = value
        return this
    }

    fun size(): Int {
        // Counts set ids, not array slots: after setting ids 1 and 4, this returns 2.
        return Integer.bitCount(presence)
    }

    fun valueAt(id: Int): Int {
        // There is no presence check here, so an id that was never set reads as 0.
        return values[id]
    }

    companion object
}
