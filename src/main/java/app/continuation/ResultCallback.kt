package app.continuation

/** Receives a task's outcome: its result, or the Throwable it failed with. */
interface ResultCallback {
    fun getCallbackScheduler(): ExecutionContext

    fun onResult(result: Any?)
}
