package app.utils

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * Robolectric's queryContentProviders answers null; like a device, list the providers of the
 * installed packages. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ProvidersShadow : ShadowApplicationPackageManager() {
    @Implementation
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> =
        RuntimeEnvironment.getApplication().packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            .flatMap { it.providers.orEmpty().asList() }
}
