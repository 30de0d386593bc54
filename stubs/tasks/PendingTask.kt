// Stand-in for a task of the tasks library: completes once with a result or an exception, and
// runs each listener on its executor once complete (at once if it already is).
package tasks

import java.util.concurrent.Executor

fun interface TaskListener {
    fun onComplete(task: PendingTask)
}

class PendingTask {
    private val listeners = mutableListOf<Pair<Executor, TaskListener>>()
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    fun addListener(executor: Executor, listener: TaskListener): PendingTask {
        synchronized(this) {
            if (!isComplete) {
                listeners.add(executor to listener)
                return this
            }
        }
        executor.execute { listener.onComplete(this) }
        return this
    }

    internal fun finish(result: Any?, exception: Exception?) {
        val waiting = synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            this.result = result
            this.exception = exception
            isComplete = true
            listeners.toList().also { listeners.clear() }
        }
        for ((executor, listener) in waiting) executor.execute { listener.onComplete(this) }
    }
}
