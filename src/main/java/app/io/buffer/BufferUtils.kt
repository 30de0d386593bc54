// These helpers read okio's internal segments and trie directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.io.buffer

import okio.Buffer
import okio.Options
import okio.Segment
import java.io.EOFException

internal val hexBytes = "0123456789abcdef".toByteArray(Charsets.UTF_8)

/**
 * Reads the UTF-8 line that ends with the newline byte at index [limit]. The newline is
 * consumed, together with a `\r` directly before it, and neither is part of the result.
 */
@Throws(EOFException::class)
fun Buffer.readUtf8Line(limit: Long): String {
    // The limit > 0 check keeps index -1 from being read. For "ab\r\n" with limit 3, "ab" is read
    // and 2 bytes (\r and \n) are skipped.
    return if (limit > 0 && this[limit - 1] == '\r'.code.toByte()) {
        readString(limit - 1, Charsets.UTF_8).also { skip(2) }
    } else {
        readString(limit, Charsets.UTF_8).also { skip(1) }
    }
}
/**
 * Walks options.trie over the buffered bytes. It returns a matched option index, or on a mismatch
 * the last prefix choice seen (-1 if none).
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean): Int {
    // An empty buffer matches nothing, so the result is -2 for a truncated select and -1
    // otherwise.
    val head = this.head ?: return if (selectTruncated) -2 else -1
    var segment: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    var triePos = 0
    var selectChoiceWithPrefix = -1

    navigateTrie@ while (true) {
        // Each node starts with two ints. The first is a scan length (negative) or an alternatives
        // count; the second is a prefix choice, or -1 for none.
        val trieValue = options.trie[triePos++]
        val possiblePrefixValue = options.trie[triePos++]
        if (possiblePrefixValue != -1) {
            selectChoiceWithPrefix = possiblePrefixValue
        }

        if (segment == null) {
            // We used all our data without exhausting the trie. This is truncated input.
            break@navigateTrie
        }

        val nodeAlternatives: Int
        var nextPos: Int

        if (trieValue < 0) {
            // A scan node: each of the following bytes must match in order.
            val rangeLimit = triePos + -trieValue
            while (true) {
                nextPos = pos + 1
                val b = data[pos].toInt() and 0xff

                if (b != options.trie[triePos++]) {
                    return selectChoiceWithPrefix // No matching bytes. No prefixes.
                }

                // No more bytes to compare? Then the scan is complete.
                val last = triePos == rangeLimit

                // If we've exhausted available data, move to the next segment.
                if (nextPos == limit) {
                    // Segments form a ring, so coming back to head means every buffered byte has
                    // been read.
                    segment = segment!!.next!!
                    nextPos = segment.pos
                    data = segment.data
                    limit = segment.limit
                    if (segment === head) {
                        if (!last) {
                            break@navigateTrie // The data ran out before the scan completed.
                        }
                        // The scan ended exactly at the end of the data, so the next pass records
                        // the prefix value and then stops.
                        segment = null
                    }
                }

                if (last) {
                    nodeAlternatives = options.trie[triePos]
                    break
                }
                pos = nextPos
            }
        } else {
            // This is a node with multiple byte alternatives.
            nextPos = pos + 1
            val b = data[pos].toInt() and 0xff
            val rangeLimit = triePos + trieValue

            while (true) {
                if (triePos == rangeLimit) {
                    return selectChoiceWithPrefix // No matching bytes. No prefixes.
                }

                // If this value matches, stop searching for one and look up its jumpTo value.
                if (b == options.trie[triePos]) {
                    // The jump targets sit trieValue entries after the alternative bytes, one per
                    // alternative.
                    nodeAlternatives = options.trie[triePos + trieValue]

                    // If we've exhausted available data, move to the next segment.
                    if (nextPos == limit) {
                        segment = segment!!.next!!
                        nextPos = segment.pos
                        data = segment.data
                        limit = segment.limit
                        if (segment === head) {
                            segment = null
                        }
                    }
                    break
                } else {
                    triePos++
                }
            }
        }

        // A non-negative value is the index of the matched option.
        if (nodeAlternatives >= 0) {
            return nodeAlternatives
        }

        // Otherwise it points to the next node to try.
        triePos = -nodeAlternatives
        pos = nextPos
    }

    // Running out of data without a mismatch is only reported as -2 when the caller asked for
    // truncated selection.
    if (selectTruncated) {
        return -2 // We can't confirm there isn't a longer match without a refill().
    }
    return selectChoiceWithPrefix
}
