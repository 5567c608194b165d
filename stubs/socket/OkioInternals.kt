// Stand-in for okio's internals (okio 2.6.0: Buffer.head, Segment, Options.trie,
// SegmentedByteString.segments/directory, ByteString.data, String.asUtf8ToByteArray), which okio
// keeps `internal` and util/bytes reads directly. Only the members util/bytes calls.
package socket

/** A circular, doubly linked list of segments, read from head and written at its tail. */
class Buffer {
    @JvmField var head: Segment? = null
    var size = 0L
        private set

    operator fun get(pos: Long): Byte {
        require(pos in 0 until size) { "pos=$pos size=$size" }
        var s = head!!
        var offset = pos
        while (offset >= s.limit - s.pos) {
            offset -= s.limit - s.pos
            s = s.next!!
        }
        return s.data[(s.pos + offset).toInt()]
    }

    fun readUtf8(byteCount: Long): String {
        require(byteCount in 0..size) { "byteCount=$byteCount size=$size" }
        val bytes = ByteArray(byteCount.toInt())
        var done = 0
        while (done < bytes.size) {
            val s = head!!
            val n = minOf(bytes.size - done, s.limit - s.pos)
            s.data.copyInto(bytes, done, s.pos, s.pos + n)
            done += n
            consume(n)
        }
        return String(bytes, Charsets.UTF_8)
    }

    fun skip(byteCount: Long) {
        if (byteCount > size) throw java.io.EOFException()
        var left = byteCount
        while (left > 0) {
            val s = head!!
            val n = minOf(left, (s.limit - s.pos).toLong()).toInt()
            consume(n)
            left -= n
        }
    }

    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer {
        var from = offset
        val end = offset + byteCount
        while (from < end) {
            var tail = head?.prev
            if (tail == null || tail.limit == Segment.SIZE) {
                val s = Segment()
                if (tail == null) {
                    s.next = s
                    s.prev = s
                    head = s
                } else {
                    s.prev = tail
                    s.next = tail.next
                    tail.next!!.prev = s
                    tail.next = s
                }
                tail = s
            }
            val n = minOf(end - from, Segment.SIZE - tail.limit)
            source.copyInto(tail.data, tail.limit, from, from + n)
            tail.limit += n
            from += n
            size += n
        }
        return this
    }

    private fun consume(n: Int) {
        val s = head!!
        s.pos += n
        size -= n
        if (s.pos == s.limit) {
            if (s.next === s) {
                head = null
            } else {
                s.prev!!.next = s.next
                s.next!!.prev = s.prev
                head = s.next
            }
        }
    }
}

class Segment {
    @JvmField val data = ByteArray(SIZE)
    @JvmField var pos = 0
    @JvmField var limit = 0
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    companion object {
        const val SIZE = 8192
    }
}

/** Options as a trie of ints: each node is a count and a result, then choice or script bytes. */
class Options(@JvmField val trie: IntArray)

/** Bytes split into segments; directory holds each segment's cumulative end offset. */
class SegmentedByteString(@JvmField val segments: Array<ByteArray>, @JvmField val directory: IntArray)

class ByteString(@JvmField val data: ByteArray)

fun String.toUtf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)
