// segmentIndex reads the directory of okio's internal SegmentedByteString.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.io.buffer

import okio.SegmentedByteString

internal val HEX_DIGITS =
    charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    )

/**
 * Accepts upper- and lower-case digits alike, so 'B' and 'b' both give 11. Any other char throws
 * IllegalArgumentException.
 */
inline fun hexDigitValue(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

fun SegmentedByteString.segmentIndex(pos: Int): Int {
    // The directory starts with each segment's cumulative end offset, so searching for pos + 1
    // finds the segment that holds pos. For ends 4 and 10, pos 4 misses and falls in segment 1.
    val index = binarySearch(directory, (pos + 1), segments.size)
    // On a miss, inv() turns -(i + 1) back into the insertion point i.
    return if (index >= 0) index else index.inv()
}

// Searches the first [size] entries of [array]; returns -(insertion point + 1) on a miss.
private inline fun binarySearch(array: IntArray, key: Int, size: Int): Int {
    var low = 0
    var high = size - 1

    while (low <= high) {
        // ushr(1) halves the sum as an unsigned value, so mid stays correct even if low + high
        // overflows.
        val mid = (low + high).ushr(1)
        val midVal = array[mid]

        if (midVal < key) {
            low = mid + 1
        } else if (midVal > key) {
            high = mid - 1
        } else {
            return mid
        }
    }
    return -(low + 1)
}
