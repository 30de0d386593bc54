// Stand-in for k5.Segment: one piece of a Buffer's ring of byte arrays.
package k5

/** Holds readable bytes from [pos] up to [limit] of [data]; [next] and [prev] link the ring. */
class Segment {
    val data = ByteArray(SIZE)
    var pos = 0
    var limit = 0
    var next: Segment? = null
    var prev: Segment? = null

    companion object {
        /** Kept small so that a few bytes already span several segments. */
        const val SIZE = 8
    }
}
