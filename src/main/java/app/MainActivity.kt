package app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import app.billing.BillingManager
import app.camera.controls.ScreenFragmentFactory
import app.onboarding.AnimatedIntroFragment
import app.ui.PreviewFragment
import app.utils.ContentProviderUtils
import com.beautifulessentials.bebase.fragments.WelcomeFragment

/**
 * The app's start: the mirror is the start screen of the navigation host; the benefits intro
 * opens over it while the user is not paying, and the welcome screen over both while signed out.
 * Screens other than those two replace the navigation host in R.id.layout_mobile_root, on the
 * activity's back stack: the host's own fragment manager takes no fragment that it didn't navigate to.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.fragmentFactory = ScreenFragmentFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (BillingManager.instance == null) BillingManager.instance = BillingManager(this)
        BillingManager.instance!!.refresh()
        if (savedInstanceState != null) return
        val navHost = supportFragmentManager.findFragmentById(R.id.layout_mobile_root) as NavHostFragment
        val navController = navHost.navController
        navController.graph = navController.createGraph(startDestination = MIRROR) {
            fragment<PreviewFragment>(MIRROR)
            fragment<AnimatedIntroFragment>(INTRO)
        }
        if (!ContentProviderUtils.hasPaidProvider(this)) navController.navigate(INTRO)
        if (!ContentProviderUtils.isSignedIn(this)) {
            ContentProviderUtils.replaceFragmentByClass(supportFragmentManager, WelcomeFragment::class.java, true)
            // Now, while the navigation host has no view yet: the mirror's view is built only once welcome closes.
            supportFragmentManager.executePendingTransactions()
        }
    }

    companion object {
        const val MIRROR = "mirror"
        const val INTRO = "intro"
    }
}
