package util.bytes

import org.junit.Assert.assertEquals
import org.junit.Test
import socket.Buffer
import socket.Options
import socket.SegmentedByteString
import socket.toUtf8Bytes

class BufferUtilTest {

    private fun buffer(text: String) = Buffer().apply { write(text.toUtf8Bytes(), 0, text.length) }

    @Test
    fun readUtf8LineDropsCrlfAndLf() {
        val b = buffer("ab\r\ncd\n\ne")

        assertEquals("ab", b.readUtf8Line(3))
        assertEquals("cd", b.readUtf8Line(2))
        assertEquals("", b.readUtf8Line(0))
        assertEquals("e", b.readUtf8(1))
    }

    @Test
    fun selectReturnsTheLongestFullOptionOrMinusTwoWhenTruncated() {
        // Options "a" (0) and "abc" (1): select 'a', then "a" is complete and "bc" is scanned.
        val options = Options(intArrayOf(1, -1, 'a'.code, -4, -2, 0, 'b'.code, 'c'.code, 1))

        assertEquals(1, buffer("abcd").select(options))
        assertEquals(0, buffer("abd").select(options))
        assertEquals(-1, buffer("x").select(options))
        assertEquals(0, buffer("ab").select(options))
        assertEquals(-2, buffer("ab").select(options, selectTruncated = true))
        assertEquals(-2, Buffer().select(options, selectTruncated = true))
    }

    @Test
    fun segmentIndexFindsTheSegmentHoldingAPosition() {
        // Segments of 3, 2 and 4 bytes end at 3, 5 and 9.
        val bytes = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)), intArrayOf(3, 5, 9))

        assertEquals(listOf(0, 0, 1, 1, 2, 2), listOf(0, 2, 3, 4, 5, 8).map { bytes.segmentIndex(it) })
        assertEquals(-3, binarySearch(intArrayOf(2, 5, 9), 7, 0, 3))
    }

    @Test
    fun utf8SizeCountsUtf16CharsUpToACodePoint() {
        val bytes = "aé€😀b".toUtf8Bytes()

        assertEquals(listOf(0, 1, 2, 3, 5, 6), (0..5).map { utf8Size(bytes, it) })
        assertEquals(-1, utf8Size("a\u0001b".toUtf8Bytes(), 2))
        assertEquals(11, hexDigitValue('B'))
    }
}
