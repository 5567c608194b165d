/*
 * Locates the segment of an okio SegmentedByteString that holds a given byte position.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.bytes

import okio.SegmentedByteString

internal fun binarySearch(ints: IntArray, value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1
    while (low <= high) {
        val mid = (low + high).ushr(1)
        val midVal = ints[mid]
        if (midVal < value)
            low = mid + 1
        else if (midVal > value)
            high = mid - 1
        else
            return mid // value found

    }

    return low.inv() // value not found.
}

internal fun SegmentedByteString.segmentIndex(pos: Int): Int {
    // Searches for pos + 1 over the ascending segment end offsets; e.g. ends [3, 8] map pos 2 to
    // segment 0 and pos 3 to segment 1.
    val i = binarySearch(directory, pos + 1, 0, segments.size)
    return if (i >= 0) i else i.inv()
}
