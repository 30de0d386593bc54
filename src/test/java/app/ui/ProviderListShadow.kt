package app.ui

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Robolectric answers queryContentProviders with null; this lists the installed packages' providers, as Android does. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ProviderListShadow : ShadowApplicationPackageManager() {
    @Implementation
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> =
        RuntimeEnvironment.getApplication().packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            .flatMap { it.providers?.toList() ?: emptyList() }
}
