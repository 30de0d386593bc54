package app.compat.sdk

import android.os.Build

object SdkRegistry {
    /** Whether the running SDK level is at least [level]. */
    @JvmStatic
    fun atLeast(level: Int): Boolean = Build.VERSION.SDK_INT >= level
}
