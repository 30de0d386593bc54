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
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.fragmentFactory = ScreenFragmentFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (BillingManager.instance == null) BillingManager.instance = BillingManager(this)
        if (savedInstanceState != null) return
        val navHost = supportFragmentManager.findFragmentById(R.id.layout_mobile_root) as NavHostFragment
        val navController = navHost.navController
        navController.graph = navController.createGraph(startDestination = MIRROR) {
            fragment<PreviewFragment>(MIRROR)
            fragment<AnimatedIntroFragment>(INTRO)
        }
        if (!ContentProviderUtils.hasPaidProvider(this)) navController.navigate(INTRO)
        if (!ContentProviderUtils.isSignedIn(this)) {
            ContentProviderUtils.replaceFragmentByClass(navHost.childFragmentManager, WelcomeFragment::class.java, true)
        }
    }

    companion object {
        const val MIRROR = "mirror"
        const val INTRO = "intro"
    }
}
