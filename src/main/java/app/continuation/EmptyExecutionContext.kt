package app.continuation

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Adds nothing: the callback runs in its scope's own context. */
object EmptyExecutionContext : ExecutionContext, CoroutineContext by EmptyCoroutineContext
