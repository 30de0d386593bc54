package app.continuation

import kotlin.coroutines.CoroutineContext

/** The coroutine context that a [ResultCallback] is called in, added to its scope's own. */
interface ExecutionContext : CoroutineContext
