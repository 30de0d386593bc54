// Stand-in for the outside logging facade that ContentProviderUtils calls: o() traces a step and
// r() reports a failure, each to logcat with its caller.
package l4

import android.util.Log

object e_2 {
    private fun caller() = Throwable().stackTrace.getOrNull(2)?.let { "${it.className}.${it.methodName}:${it.lineNumber}" }

    @JvmStatic
    fun o() = Log.d("e_2", caller() ?: "").let {}

    @JvmStatic
    fun r() = Log.e("e_2", caller() ?: "").let {}
}
