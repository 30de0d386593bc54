/*
 * Tests the intro that MainActivity opens over the mirror: the timed reveal of the purchase text,
 * skip, and purchase with and without a billing manager. start pauses the Choreographer, so
 * animation frames run only as idle advances the main looper in 16 ms steps. It then grants the
 * camera, signs in, builds the activity and reads the intro as the nav host's primary fragment.
 * Tests assert on the nav route, analytics events, billing state and logs. clear resets the shared
 * billing manager and store after every test.
 */
package app.onboarding

import android.Manifest
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.AppStartTest
import app.MainActivity
import app.R
import app.analytics.Analytics
import app.billing.BillingManager
import app.camera.controls.MirrorFragment
import app.utils.SessionStore
import billing.BillingStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnimatedIntroFragmentTest {
    private lateinit var host: NavHostFragment
    private val nav: NavController get() = host.navController

    /** Advances the clock frame by frame. */
    private fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        // Advances in steps of at most 16 ms, about one frame each; idle(40) advances 16, then 16,
        // then 8 ms.
        for (t in 0 until ms step 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(16, ms - t)))
    }

    private fun Fragment.view(id: Int): TextView = requireView().findViewById(id)!!

    /**
     * Read again on each call because navigation can replace the intro with a new instance.
     */
    private fun intro() = host.childFragmentManager.primaryNavigationFragment as AnimatedIntroFragment

    /** Starts the app signed in and not paying: the intro opens over the mirror. */
    private fun start(billing: Boolean): AnimatedIntroFragment {
        // Animation frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        app.getSharedPreferences(SessionStore::class.java.simpleName, 0).edit().putBoolean("isSignedIn", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Dropping the manager after setup leaves the intro running with no billing manager.
        if (!billing) BillingManager.instance = null
        host = activity.supportFragmentManager.findFragmentById(R.id.layout_mobile_root) as NavHostFragment
        // One frame lets the nav host show its start destination.
        idle(16)
        return intro()
    }

    @After
    fun clear() {
        BillingManager.instance = null
        BillingStore.clear()
    }

    @Test
    fun showsPurchaseRevealsAndLeavesBySkip() {
        val intro = start(billing = true)
        val text = intro.view(R.id.secondFadeView)
        assertNull(intro.animator)
        idle(460)
        assertNull(intro.animator)
        // No animator exists 460 ms in; 40 ms more shows the priced text fully opaque and starts
        // the animator.
        idle(40)
        assertEquals("Mirror Premium: 2.99 USD", text.text.toString())
        assertEquals(1f, text.alpha)
        assertTrue(intro.animator!!.isRunning)

        // Each repeat pauses the reveal; it resumes about a second later.
        idle(1050)
        assertTrue(intro.animator!!.isPaused)
        var waited = 0
        // The loop sleeps the test thread, so waited counts wall time in 50 ms steps, capped at
        // three seconds.
        while (intro.animator!!.isPaused && waited < 3000) { Thread.sleep(50); waited += 50; idle() }
        assertFalse(intro.animator!!.isPaused)
        assertTrue(waited in 800..2000)

        // A rebuilt view doesn't fade the purchase in again.
        intro.parentFragmentManager.beginTransaction().detach(intro).commitNow()
        intro.parentFragmentManager.beginTransaction().attach(intro).commitNow()
        idle(500)
        assertEquals(0f, intro.view(R.id.secondFadeView).alpha)

        intro.view(R.id.skipButton).performClick()
        idle()
        assertEquals(MainActivity.MIRROR, nav.currentDestination!!.route)
        assertEquals("BENEFITS_SKIP_CLICK", Analytics.events.last())
    }

    @Test
    fun purchaseAsksTheStoreAndRecordsPayingOnlyOnceOwned() {
        val activity = start(billing = true).requireActivity()
        val product = BillingStore.products[0].id
        for (owned in listOf(false, true)) {
            // On the second pass the product is recorded as bought and the intro is opened again,
            // so the same click now records paying.
            if (owned) BillingStore.recordPurchase(product).also { nav.navigate(MainActivity.INTRO); idle(16) }
            intro().view(R.id.purchaseButton).performClick()
            idle()
            assertEquals(MainActivity.MIRROR to "BENEFITS_PURCHASE_CLICK", nav.currentDestination!!.route to Analytics.events.last())
            assertEquals(owned, BillingManager.isPaying(activity))
        }
        // The store receives a purchase request on both passes, whether the product is owned or
        // not.
        assertEquals(listOf(product, product), BillingStore.purchaseRequests)
        // A fresh start of the app then shows only the mirror, because the user now counts as
        // paying.
        assertEquals(listOf(MirrorFragment::class.java), AppStartTest.shown(Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(16) }))
    }

    @Test
    fun purchaseWithoutBillingManagerOnlyWarns() {
        val intro = start(billing = false)
        val events = Analytics.events.size
        intro.view(R.id.purchaseButton).performClick()
        idle()
        assertEquals(MainActivity.INTRO, nav.currentDestination!!.route)
        assertEquals(events, Analytics.events.size)
        // The click only logs a warning under the Mirror tag; the route and the event count stay
        // unchanged.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("Mirror").last().type)
    }
}
