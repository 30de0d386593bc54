// Stand-in for k5.Options: byte strings to select from, compiled to the trie that
// app.io.buffer.selectPrefix walks.
package k5

/**
 * Trie nodes, each `[n, prefix, ...]`. The prefix is the option that ends where the node starts
 * (-1 if none). A negative n is a scan node: -n bytes to match in order, then one target. Otherwise
 * n alternative bytes follow, then n targets, one for each. A target >= 0 is the matched option;
 * a negative one is -(index of the next node).
 */
class Options private constructor(val trie: IntArray) {
    companion object {
        /** Where several options are equal, the first one is selected. */
        @JvmStatic
        fun of(vararg byteStrings: ByteArray): Options {
            val trie = ArrayList<Int>()
            node(trie, 0, byteStrings.indices.toList(), byteStrings)
            return Options(trie.toIntArray())
        }

        /** Appends the node for [group], the options that share their first [depth] bytes. */
        private fun node(trie: MutableList<Int>, depth: Int, group: List<Int>, strings: Array<out ByteArray>) {
            val prefix = group.firstOrNull { strings[it].size == depth } ?: -1
            val rest = group.filter { strings[it].size > depth }
            val byteAt = { option: Int, i: Int -> strings[option][i].toInt() and 0xff }
            var scan = 0
            if (rest.isNotEmpty()) {
                val shortest = rest.minOf { strings[it].size }
                while (depth + scan < shortest && rest.all { byteAt(it, depth + scan) == byteAt(rest[0], depth + scan) }) {
                    scan++
                }
            }
            if (scan > 0) {
                trie.add(-scan)
                trie.add(prefix)
                for (i in depth until depth + scan) trie.add(byteAt(rest[0], i))
                trie.add(0)
                target(trie, trie.size - 1, depth + scan, rest, strings)
            } else {
                val bytes = rest.map { byteAt(it, depth) }.distinct().sorted()
                trie.add(bytes.size)
                trie.add(prefix)
                trie.addAll(bytes)
                val slots = trie.size
                repeat(bytes.size) { trie.add(0) }
                bytes.forEachIndexed { i, b ->
                    target(trie, slots + i, depth + 1, rest.filter { byteAt(it, depth) == b }, strings)
                }
            }
        }

        /** Fills [slot]: the option itself when [group] all end at [depth], else a new node. */
        private fun target(trie: MutableList<Int>, slot: Int, depth: Int, group: List<Int>, strings: Array<out ByteArray>) {
            if (group.all { strings[it].size == depth }) {
                trie[slot] = group.first()
            } else {
                trie[slot] = -trie.size
                node(trie, depth, group, strings)
            }
        }
    }
}
