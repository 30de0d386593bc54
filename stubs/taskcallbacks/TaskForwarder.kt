// Stand-in for the tasks library's forwarding listener: a completed task's result, or its
// exception, completes source. kind numbers the forwarding lambda it stands for; every kind here
// forwards alike.
package taskcallbacks

import tasks.PendingTask
import tasks.TaskListener
import tasks.TaskSource

class TaskForwarder(private val source: TaskSource, private val kind: Int) : TaskListener {
    override fun onComplete(task: PendingTask) {
        val error = task.exception
        if (error != null) source.setError(error) else source.setResult(task.result)
    }
}
