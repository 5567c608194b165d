@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.bytes

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

val hexDigits = "0123456789abcdef".asUtf8ToByteArray()

/** Reads the line that ends at [newline] and consumes its LF or CRLF terminator. */
fun Buffer.readUtf8Line(newline: Long): String {

    // The newline > 0 check keeps index -1 from being read when LF is the first byte. For "ab\r\n"
    // with newline 3, this reads "ab" and skips 2 bytes.
    return if (newline > 0 && this[newline - 1] == '\r'.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(newline - 1)
        skip(2)
        result

    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(newline)
        skip(1)
        result
    }

}

/**
 * Returns the index of the option that matches the bytes at the head, or the longest option that
 * fully matched before a mismatch, else -1. With selectTruncated, running out of bytes returns -2.
 * Each trie node is a count and a result. A negative count means scan that many bytes; a positive
 * count means pick one of that many bytes.
 */
internal fun Buffer.selectPrefix(
        options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer matches nothing.
    var s: Segment? = head ?: return if (selectTruncated) -2 else -1

    var data = s!!.data
    var pos = s.pos
    var limit = s.limit

    val trie = options.trie
    var triePos = 0

    var prefixIndex = -1
    loop@ while (true) {

        val scanOrSelect = trie[triePos++]
        val result = trie[triePos++]
        // Remembers the latest complete option, so a later mismatch still returns it.
        if (result != -1) prefixIndex = result
        if (s == null) break
        val nextStep: Int

        if (scanOrSelect < 0) {
            // Scan: the next -scanOrSelect bytes must all match the trie.
            val trieLimit = triePos + (-1 * scanOrSelect)
            while (true) {
                var c = data[pos++].toInt() and 0xff
                if (c != trie[triePos++]) return prefixIndex // Fail 'cause we didn't match the script.
                val scriptComplete = triePos == trieLimit

                if (pos == limit) {
                    // We are at the end of the segment. Advance to the next one.
                    s = s!!.next ?: throw NullPointerException()
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    if (s === head) {
                        if (scriptComplete) {
                            // We were exhausted at the end of the script.
                            s = null // We need to return the last match.
                        } else {
                            // We were exhausted in the middle of the script.
                            break@loop
                        }
                    }
                }


                if (scriptComplete) {
                    nextStep = trie[triePos]
                    break

                }
            }

        } else {
            // Select: the next byte must be one of the options' choices, else return [prefixIndex].
            val byteMatch = data[pos++].toInt() and 0xff
            val selectChoiceCount = scanOrSelect
            val trieLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == trieLimit) {
                    return prefixIndex // Fail 'cause we didn't match any options.
                }
                if (byteMatch == trie[triePos++]) {
                    // The next-step ints follow all choice bytes. triePos is already past the
                    // matched byte. With 3 choices at p..p+2, a match at p+1 reads its step from
                    // p+4.
                    nextStep = trie[triePos + selectChoiceCount - 1]
                    break
                }
            }
            // Found a matching option.

            if (pos == limit) {
                // We are at the end of the segment. Advance to the next one.
                s = s!!.next ?: throw NullPointerException()
                pos = s.pos
                data = s.data
                limit = s.limit
                if (s === head) {
                    // No more segments.
                    s = null
                }
            }
        }

        // A non-negative step is a final option index. A negative step is the trie position of the
        // next node.
        if (nextStep >= 0) return nextStep
        triePos = -nextStep
    }

    // We break out of the loop above when we've exhausted the buffer without exhausting the options.
    return if (selectTruncated) -2 else prefixIndex
}
