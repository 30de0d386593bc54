// Stand-in for k5.SegmentedByteString: a byte string kept as several arrays.
package k5

class SegmentedByteString(val segments: Array<ByteArray>) {
    /** For each segment, in order, the offset in the whole string just past its last byte. */
    val directory = IntArray(segments.size).also {
        var end = 0
        segments.forEachIndexed { i, segment ->
            end += segment.size
            it[i] = end
        }
    }
}
