/*
 * Tests the welcome screen and its sign-in. start builds a signed-in app, clears the flag and
 * places WelcomeFragment in the activity's fragment manager. click presses a button and then polls
 * until the expected analytics event appears. Whether an account exists on the device is
 * controlled through the shadow AccountManager.
 */
package app.ui

import android.accounts.Account
import android.accounts.AccountManager
import android.widget.ImageSwitcher
import android.widget.ImageView
import app.R
import app.analytics.Analytics
import app.camera.controls.HomeFragment
import app.utils.ContentProviderUtils
import com.beautifulessentials.bebase.fragments.WelcomeFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The welcome screen and sign-in. */
@RunWith(RobolectricTestRunner::class)
class WelcomeSignInTest {
    /** Shows welcome as a signed-out start does, in the activity's fragments (the nav host refuses it). */
    private fun start(): WelcomeFragment {
        // startSignedIn also clears Analytics.events, so each call to start drops the events of
        // earlier clicks.
        val screens = startSignedIn().supportFragmentManager
        session().edit().putBoolean("isSignedIn", false).commit()
        ContentProviderUtils.replaceFragmentByClass(screens, WelcomeFragment::class.java, true)
        idle()
        return screens.findFragmentByTag("WelcomeFragment") as HomeFragment
    }

    private fun click(welcome: WelcomeFragment, id: Int, event: String) {
        // View.click runs the looper once; the loop below then checks for the event up to 300
        // times, 10 ms apart, running the looper each time.
        welcome.requireView().click(id)
        // The sign-in task runs on a background thread.
        repeat(300) { if (event !in Analytics.events) Thread.sleep(10).also { idle() } }
    }

    @Test
    fun welcomeShowsItsImageAndSkipAndContinueCloseIt() {
        var welcome = start()
        val image = welcome.requireView().findViewById<ImageSwitcher>(R.id.welcome_images)!!.currentView as ImageView
        assertNotNull(image.drawable)
        click(welcome, R.id.welcome_skip, "WELCOME_SKIP")
        assertFalse(welcome.isAdded)
        welcome = start()
        click(welcome, R.id.welcome_continue, "WELCOME_CONTINUE")
        assertFalse(welcome.isAdded)
        // Only CONTINUE remains because the second start cleared the SKIP event.
        assertEquals(listOf("WELCOME_CONTINUE"), Analytics.events)
    }

    @Test
    fun signInSucceedsOnlyWithAGoogleAccountOnTheDevice() {
        var welcome = start()
        // With no account on the device, sign-in fails, yet the welcome screen still closes and
        // the flag stays false.
        click(welcome, R.id.welcome_sign_in, "WELCOME_GOOGLE_SIGN_IN_FAIL")
        assertEquals(listOf("WELCOME_GOOGLE_SIGN_IN_CLICK", "WELCOME_GOOGLE_SIGN_IN_FAIL"), Analytics.events)
        assertFalse(welcome.isAdded)
        assertFalse(session().getBoolean("isSignedIn", false))

        // An account of type com.google makes the next sign-in succeed.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(Account("user@example.com", "com.google"))
        welcome = start()
        click(welcome, R.id.welcome_sign_in, "WELCOME_GOOGLE_SIGN_IN_SUCCESS")
        assertEquals(listOf("WELCOME_GOOGLE_SIGN_IN_CLICK", "WELCOME_GOOGLE_SIGN_IN_SUCCESS"), Analytics.events)
        assertEquals(true, welcome.sessionViewModel.signedIn.value)
        assertTrue(ContentProviderUtils.isSignedIn(RuntimeEnvironment.getApplication()))
        assertFalse(welcome.isAdded)
    }
}
