// Stand-in for the completer side of a future: complete sets its value, fail its error; the first
// call wins.
package completion

import java.util.concurrent.CompletableFuture

class ResultCompleter {
    val future = CompletableFuture<Any?>()

    fun complete(value: Any?): Boolean = future.complete(value)

    fun fail(error: Throwable): Boolean = future.completeExceptionally(error)
}
