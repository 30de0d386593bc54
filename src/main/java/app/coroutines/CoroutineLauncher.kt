package app.coroutines

import app.continuation.ResultCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object CoroutineLauncher {
    /**
     * Runs task on dispatcher in scope, starting at once; flags are the caller's option bits (2:
     * the default start). A failure of the task becomes its outcome, so it reaches the callback
     * instead of cancelling the scope.
     */
    @JvmStatic
    fun start(scope: CoroutineScope, dispatcher: CoroutineDispatcher, task: CoroutineTask, flags: Int): PendingResult =
        PendingResult(scope, scope.async(dispatcher) {
            try {
                task.run(this)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
        })
}

/** A started task's outcome, to come. */
class PendingResult(private val scope: CoroutineScope, private val outcome: Deferred<Any?>) {
    /** Hands the outcome to callback in the scope, with the callback's context added. */
    fun whenDone(callback: ResultCallback) {
        scope.launch(callback.getCallbackScheduler()) { callback.onResult(outcome.await()) }
    }
}
