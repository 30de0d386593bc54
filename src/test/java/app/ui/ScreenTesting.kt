package app.ui

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import android.view.View
import app.MainActivity
import app.analytics.Analytics
import app.billing.BillingManager
import app.utils.SessionStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Lists the installed packages' providers, as Android does (Robolectric answers null). */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ProviderListShadow : ShadowApplicationPackageManager() {
    @Implementation
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> =
        RuntimeEnvironment.getApplication().packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            .flatMap { it.providers?.toList() ?: emptyList() }
}

fun session() = RuntimeEnvironment.getApplication().getSharedPreferences(SessionStore::class.java.simpleName, 0)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun View.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

/** Starts the app paying and signed in: the mirror alone. */
fun startSignedIn(): MainActivity {
    Analytics.events.clear()
    RuntimeEnvironment.getApplication().getSharedPreferences(BillingManager.PREFERENCES, 0).edit().putBoolean(BillingManager.KEY_PAYING, true).commit()
    session().edit().putBoolean("isSignedIn", true).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}
