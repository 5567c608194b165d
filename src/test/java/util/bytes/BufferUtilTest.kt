/*
 * Exercises byte helpers over okio buffers; the suppression lets the test call members okio keeps
 * internal, such as SegmentedByteString.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.bytes

import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.Options
import okio.SegmentedByteString
import okio.asUtf8ToByteArray
import org.junit.Assert.assertEquals
import org.junit.Test

class BufferUtilTest {

    /**
     * Writes text.length bytes, which equals the UTF-8 byte count only for ASCII text, as every
     * input here is.
     */
    private fun buffer(text: String) = Buffer().apply { write(text.asUtf8ToByteArray(), 0, text.length) }

    @Test
    fun readUtf8LineDropsCrlfAndLf() {
        val b = buffer("ab\r\ncd\n\ne")

        // The argument is the newline's index: 3 in "ab\r\n", where the '\r' before it is dropped
        // too.
        assertEquals("ab", b.readUtf8Line(3))
        assertEquals("cd", b.readUtf8Line(2))
        assertEquals("", b.readUtf8Line(0))
        assertEquals("e", b.readUtf8(1))
    }

    @Test
    fun selectReturnsTheLongestFullOptionOrMinusTwoWhenTruncated() {
        // Options "abc" (0) and "a" (1): select 'a', then "a" is complete and "bc" is scanned.
        val options = Options.of("abc".encodeUtf8(), "a".encodeUtf8())

        assertEquals(0, buffer("abcd").selectPrefix(options))
        assertEquals(1, buffer("abd").selectPrefix(options))
        assertEquals(-1, buffer("x").selectPrefix(options))
        // Only with selectTruncated does "ab", a cut-short "abc", give -2, as does an empty
        // buffer.
        assertEquals(1, buffer("ab").selectPrefix(options))
        assertEquals(-2, buffer("ab").selectPrefix(options, selectTruncated = true))
        assertEquals(-2, Buffer().selectPrefix(options, selectTruncated = true))
    }

    @Test
    fun segmentIndexFindsTheSegmentHoldingAPosition() {
        // Segments of 3, 2 and 4 bytes end at 3, 5 and 9.
        val bytes = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)), intArrayOf(3, 5, 9))

        assertEquals(listOf(0, 0, 1, 1, 2, 2), listOf(0, 2, 3, 4, 5, 8).map { bytes.segmentIndex(it) })
        // 7 is missing and belongs at index 2, so the result is -2 - 1.
        assertEquals(-3, binarySearch(intArrayOf(2, 5, 9), 7, 0, 3))
    }

    @Test
    fun codePointIndexToCharIndexCountsUtf16CharsUpToACodePoint() {
        val bytes = "aé€😀b".asUtf8ToByteArray()

        // The emoji takes two UTF-16 chars, so code point 4, the b, is char 5 and the end, 5, is
        // char 6.
        assertEquals(listOf(0, 1, 2, 3, 5, 6), (0..5).map { codePointIndexToCharIndex(bytes, it) })
        assertEquals(-1, codePointIndexToCharIndex("a\u0001b".asUtf8ToByteArray(), 2))
        assertEquals(11, hexDigitValue('B'))
    }
}
