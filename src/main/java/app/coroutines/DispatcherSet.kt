package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the app's tasks run on. */
object DispatcherSet {
    /** Blocking work: service calls, disk. */
    @JvmField
    val background: CoroutineDispatcher = Dispatchers.IO
}
