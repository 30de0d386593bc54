// Stand-in for the tree logger's forest: the planted trees, each with the tag its next message
// carries on the logging thread.
package logtree

object LogForest {
    @JvmField
    val trees = mutableListOf<LogTree>()
}

class LogTree {
    val tagHolder = ThreadLocal<String>()
}
