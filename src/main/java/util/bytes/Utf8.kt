@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.bytes

import okio.Buffer
import okio.ByteString

/**
 * Throws IllegalArgumentException for anything but 0-9, a-f or A-F.
 */
internal fun hexDigitValue(c: Char): Int {
    return parseHexDigit(c)
}

/**
 * Returns the UTF-16 char index of the code point at [beginIndex] in the UTF-8 [bytes],
 * or -1 if an invalid or control character comes before it.
 */
internal fun codePointIndexToCharIndex(bytes: ByteArray, beginIndex: Int): Int {
    var total = 0
    var codePointIndex = 0
    var offset = 0
    while (offset < bytes.size) {
        val asciiFirst = bytes[offset].toInt()
        if (asciiFirst >= 0) {
            // Fast-path loop for ASCII.
            if (codePointIndex++ == beginIndex) {
                return total
            }
            if (asciiFirst != '\n'.toInt() && asciiFirst != '\r'.toInt() && (asciiFirst in 0..0x1f || asciiFirst in 0x7f..0x9f)
                // ASCII control chars or 'delete'
                || asciiFirst == 0xfffd // Replacement char, used for error reporting.
            ) {
                return -1 // Invalid char.
            }
            total += if (asciiFirst < 0x10000) 1 else 2
            offset++
            while (offset < bytes.size && bytes[offset] >= 0) {
                val ascii = bytes[offset++].toInt()
                if (codePointIndex++ == beginIndex) {
                    return total
                }
                if (ascii != '\n'.toInt() && ascii != '\r'.toInt() && (ascii in 0..0x1f || ascii in 0x7f..0x9f) // ASCII control chars or 'delete'
                    || ascii == 0xfffd // Replacement char, used for error reporting.
                ) {
                    return -1 // Invalid char.
                }
                total += if (ascii < 0x10000) 1 else 2
            }

        } else if (asciiFirst shr 5 == -2) {
            // 2-byte sequence.
            val bit2Offset = offset + 1
            // Reached when the lead byte is 110xxxxx; sign-extended to Int, shr 5 then gives -2.
            if (bytes.size <= bit2Offset) {
                // The code point is truncated.
                return if (codePointIndex == beginIndex) total else -1
            }
            val secondByte = bytes[bit2Offset].toInt()
            if (secondByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            // The constant cancels the sign-extension and tag bits. C3 A9 gives 0xE9.
            val codePoint = secondByte xor 0x0f80 xor (asciiFirst shl 6)
            // Below 0x80 the value fits in one byte, so two bytes is over-long.
            if (codePoint < 0x80) {
                // Over-long representation.
                return if (codePointIndex == beginIndex) total else -1
            }
            // Counted only after the sequence is known to be well formed.
            if (codePointIndex++ == beginIndex) {
                return total
            }
            if (codePoint != '\n'.toInt() && codePoint != '\r'.toInt() && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) // ASCII control chars or 'delete'
                || codePoint == 0xfffd // Replacement char, used for error reporting.
            ) {
                return -1 // Invalid char.
            }
            total += if (codePoint < 0x10000) 1 else 2
            offset += 2

        } else if (asciiFirst shr 4 == -2) {
            // 3-byte sequence.
            val bit3Offset = offset + 2
            if (bytes.size <= bit3Offset) {
                // The code point is truncated.
                return if (codePointIndex == beginIndex) total else -1
            }
            val secondByte = bytes[offset + 1].toInt()
            if (secondByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            val thirdByte = bytes[bit3Offset].toInt()
            if (thirdByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            // E2 82 AC decodes to 0x20AC.
            val codePoint = thirdByte xor 0xfffe1f80.toInt() xor (secondByte shl 6) xor (asciiFirst shl 12)
            if (codePoint < 0x800) {
                // Over-long representation.
                return if (codePointIndex == beginIndex) total else -1
            }
            // UTF-16 surrogate values are not valid code points in UTF-8.
            if (codePoint in 0xd800..0xdfff) {
                // Surrogate.
                return if (codePointIndex == beginIndex) total else -1
            }
            if (codePointIndex++ == beginIndex) {
                return total
            }
            if (codePoint != '\n'.toInt() && codePoint != '\r'.toInt() && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) // ASCII control chars or 'delete'
                || codePoint == 0xfffd // Replacement char, used for error reporting.
            ) {
                return -1 // Invalid char.
            }
            total += if (codePoint < 0x10000) 1 else 2
            offset += 3

        } else if (asciiFirst shr 3 == -2) {
            // 4-byte sequence.
            val bit4Offset = offset + 3
            if (bytes.size <= bit4Offset) {
                // The code point is truncated.
                return if (codePointIndex == beginIndex) total else -1
            }
            val secondByte = bytes[offset + 1].toInt()
            if (secondByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            val thirdByte = bytes[offset + 2].toInt()
            if (thirdByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            val fourthByte = bytes[bit4Offset].toInt()
            if (fourthByte and 0xc0 != 0x80) {
                // Continuation byte missing.
                return if (codePointIndex == beginIndex) total else -1
            }
            // F0 9F 98 80 decodes to 0x1F600.
            val codePoint = fourthByte xor 0x381f80 xor (thirdByte shl 6) xor (secondByte shl 12) xor (asciiFirst shl 18)
            if (codePoint > 0x10ffff) {
                // Code point beyond the limit.
                return if (codePointIndex == beginIndex) total else -1
            }
            if (codePoint in 0xd800..0xdfff) {
                // Surrogate.
                return if (codePointIndex == beginIndex) total else -1
            }
            // Below 0x10000 the value fits in three bytes.
            if (codePoint < 0x10000) {
                // Over-long representation.
                return if (codePointIndex == beginIndex) total else -1
            }
            if (codePointIndex++ == beginIndex) {
                return total
            }
            if (codePoint != '\n'.toInt() && codePoint != '\r'.toInt() && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) // ASCII control chars or 'delete'
                || codePoint == 0xfffd // Replacement char, used for error reporting.
            ) {
                return -1 // Invalid char.
            }
            // Every valid 4-byte value is at least 0x10000, so it takes a surrogate pair of two
            // chars.
            total += if (codePoint < 0x10000) 1 else 2
            offset += 4

        } else {
            // Unexpected lead byte.
            return if (codePointIndex == beginIndex) total else -1
        }
    }
    // If beginIndex is past the last code point, this returns the whole text's length in UTF-16
    // chars.
    return total
}

internal fun ByteString.writeTo(buffer: Buffer,
                                offset: Int,
                                byteCount: Int) {
    buffer.write(data, offset, byteCount)
}

/**
 * Accepts either letter case; anything else throws.
 */
private fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

internal val HEX_DIGITS = "0123456789abcdef".toCharArray()
