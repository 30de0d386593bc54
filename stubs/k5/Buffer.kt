// Stand-in for k5.Buffer: a byte queue kept in a ring of Segments, read by app.io.buffer.
package k5

import java.io.EOFException
import java.nio.charset.Charset

class Buffer {
    /** The first segment of the ring, or null when the buffer is empty. */
    var head: Segment? = null
        private set
    var size = 0L
        private set

    /** Appends [bytes], filling the last segment before linking new ones. */
    fun write(bytes: ByteArray): Buffer {
        var offset = 0
        while (offset < bytes.size) {
            val last = head?.prev
            val tail = if (last != null && last.limit < Segment.SIZE) last else newTail()
            val count = minOf(bytes.size - offset, Segment.SIZE - tail.limit)
            bytes.copyInto(tail.data, tail.limit, offset, offset + count)
            tail.limit += count
            offset += count
            size += count
        }
        return this
    }

    /** The byte at [pos], counted from the first unread byte. */
    operator fun get(pos: Long): Byte {
        if (pos < 0 || pos >= size) throw IndexOutOfBoundsException("pos=$pos size=$size")
        var segment = head!!
        var offset = pos
        while (offset >= segment.limit - segment.pos) {
            offset -= segment.limit - segment.pos
            segment = segment.next!!
        }
        return segment.data[segment.pos + offset.toInt()]
    }

    @Throws(EOFException::class)
    fun readString(byteCount: Long, charset: Charset): String {
        val bytes = ByteArray(byteCount.toInt())
        take(byteCount, bytes)
        return String(bytes, charset)
    }

    @Throws(EOFException::class)
    fun skip(byteCount: Long) = take(byteCount, null)

    private fun newTail(): Segment {
        val segment = Segment()
        val first = head
        if (first == null) {
            segment.next = segment
            segment.prev = segment
            head = segment
        } else {
            val last = first.prev!!
            last.next = segment
            segment.prev = last
            segment.next = first
            first.prev = segment
        }
        return segment
    }

    /** Removes [byteCount] bytes from the front, copying them into [sink] when there is one. */
    private fun take(byteCount: Long, sink: ByteArray?) {
        if (byteCount > size) throw EOFException("size=$size byteCount=$byteCount")
        var done = 0
        while (done < byteCount) {
            val segment = head!!
            val count = minOf(byteCount - done, (segment.limit - segment.pos).toLong()).toInt()
            sink?.let { segment.data.copyInto(it, done, segment.pos, segment.pos + count) }
            segment.pos += count
            done += count
            size -= count
            if (segment.pos == segment.limit) {
                // An emptied segment leaves the ring.
                val next = segment.next!!
                head = if (next === segment) null else next
                segment.prev!!.next = next
                next.prev = segment.prev
                segment.next = null
                segment.prev = null
            }
        }
    }
}
