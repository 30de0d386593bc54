// Stand-in for the camera library's thread check: verify throws off the main thread.
package threading

import android.os.Looper

object MainThreadCheck {
    @JvmStatic
    fun verify() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
