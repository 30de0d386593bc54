package app.logging

import android.util.Log

/**
 * A logcat writer with a priority and the object it speaks for; the companion logs under the
 * app's tag.
 */
class Logger(val priority: Int, val owner: Any?) {
    private val tag get() = owner?.javaClass?.simpleName ?: TAG

    fun log(vararg message: Any?) {
        Log.println(priority, tag, message.joinToString(" "))
    }

    fun trace(vararg message: Any?) = Log.v(tag, message.joinToString(" ")).let {}

    fun warn(vararg message: Any?) = Log.w(tag, message.joinToString(" ")).let {}

    fun logWarning(vararg message: Any?) = warn(*message)

    companion object {
        const val TAG = "Mirror"

        @JvmStatic
        fun debug(vararg message: Any?) = Log.d(TAG, message.joinToString(" ")).let {}

        @JvmStatic
        fun error(vararg message: Any?) = Log.e(TAG, message.joinToString(" ")).let {}

        @JvmStatic
        fun logError(vararg message: Any?) = error(*message)

        @JvmStatic
        fun logFailure(vararg message: Any?) = error(*message)
    }
}
