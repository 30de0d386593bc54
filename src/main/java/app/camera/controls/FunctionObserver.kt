/*
 * Adapts a Kotlin function to a LiveData Observer that passes each changed value to it; equality
 * and hashing depend only on the wrapped function.
 */
package app.camera.controls

import androidx.lifecycle.Observer

class FunctionObserver(private val kind: Int, private val function: (Any?) -> Any?) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            // Every kind value calls the function with the value unchanged, and its result is
            // discarded.
            0 -> function.invoke(value)
            else -> {
                function.invoke(value)
                return
            }
        }
    }

    fun getFunctionDelegate(): (Any?) -> Any? = when (kind) {
        0 -> function
        else -> function
    }

    override fun equals(other: Any?): Boolean = when (kind) {
        // Equal only to another FunctionObserver whose delegate equals this function; kind is not
        // compared.
        0 -> other is Observer<*> && other is FunctionObserver && function == other.getFunctionDelegate()
        else -> other is Observer<*> && other is FunctionObserver && function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = when (kind) {
        0 -> function.hashCode()
        else -> function.hashCode()
    }
}
