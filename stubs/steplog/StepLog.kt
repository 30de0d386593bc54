// Stand-in for the outside logging facade that ContentProviderUtils calls: trace() traces a step
// and failure() reports a failure, each to logcat with its caller.
package steplog

import android.util.Log

object StepLog {
    private fun caller() = Throwable().stackTrace.getOrNull(2)?.let { "${it.className}.${it.methodName}:${it.lineNumber}" }

    @JvmStatic
    fun trace() = Log.d("StepLog", caller() ?: "").let {}

    @JvmStatic
    fun failure() = Log.e("StepLog", caller() ?: "").let {}
}
