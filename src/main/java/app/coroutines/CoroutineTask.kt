package app.coroutines

import kotlinx.coroutines.CoroutineScope

/** Work that CoroutineLauncher runs; its return value is the result. */
fun interface CoroutineTask {
    suspend fun run(scope: CoroutineScope): Any?
}
