// Stand-in for a listenable future: set or setException completes it once, get blocks until then
// and listeners run on their executors when it completes.
package concurrent

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future

class ObservableFuture<T> private constructor(private val future: CompletableFuture<T>) : Future<T> by future {
    constructor() : this(CompletableFuture<T>())

    fun set(value: T): Boolean = future.complete(value)

    fun setException(error: Throwable): Boolean = future.completeExceptionally(error)

    fun addListener(listener: Runnable, executor: Executor) {
        future.whenComplete { _, _ -> executor.execute(listener) }
    }
}
