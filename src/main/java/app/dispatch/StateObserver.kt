package app.dispatch

import androidx.lifecycle.Observer

/** Observes a state LiveData and keeps the latest state delivered to it. */
class StateObserver : Observer<Any?> {
    @Volatile
    var state: Any? = null
        private set

    override fun onChanged(value: Any?) {
        state = value
    }
}
