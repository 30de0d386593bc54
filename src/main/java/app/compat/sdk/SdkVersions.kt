package app.compat.sdk

import android.os.Build
import java.util.Locale

object SdkVersions {
    /**
     * Returns true on Android 13 (API 33) or later, or on a Tiramisu (or later) preview build.
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 &&
                Build.VERSION.CODENAME != "REL" &&
                Build.VERSION.CODENAME.uppercase(Locale.ROOT) >= "Tiramisu".uppercase(Locale.ROOT))

    init {
        val sdkInt = Build.VERSION.SDK_INT
        // Queried once when the class is loaded; the results are not kept.
        SdkRegistry.apply {
            if (sdkInt >= 30) atLeast(30)
            if (sdkInt >= 30) atLeast(31)
            if (sdkInt >= 30) atLeast(33)
            if (sdkInt >= 30) atLeast(1_000_000)
        }
    }
}
