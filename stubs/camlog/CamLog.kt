// Stand-in for the camera library's logger: writes to logcat under the caller's tag.
package camlog

import android.util.Log

object CamLog {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
