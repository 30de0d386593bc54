// Stand-in for a task completion source: setResult or setError completes its task.
package tasks

class TaskSource {
    val task = PendingTask()

    fun setResult(result: Any?) = task.finish(result, null)

    fun setError(error: Exception) = task.finish(null, error)
}
