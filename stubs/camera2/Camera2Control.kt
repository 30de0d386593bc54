// Stand-in for the camera2 layer's camera control: it keeps the session callbacks with the
// executor of each, and a session refresh tells every callback on its own executor.
package camera2

import android.util.ArrayMap
import app.dispatch.SessionCallback
import java.util.concurrent.Executor

class Camera2Control {
    val callbackSet = CallbackSet()

    fun refreshSession() {
        val callbacks = synchronized(callbackSet) { callbackSet.callbacks.map { it to callbackSet.executors[it]!! } }
        for ((callback, executor) in callbacks) {
            executor.execute { callback.onSessionRefreshed() }
        }
    }
}

class CallbackSet {
    val callbacks = HashSet<SessionCallback>()
    val executors = ArrayMap<SessionCallback, Executor>()
}
