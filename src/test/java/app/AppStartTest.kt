/*
 * Robolectric tests that launch MainActivity from a chosen sign-in and paying state and check
 * which innermost fragments are visible. start writes both flags, grants CAMERA, takes the
 * activity through setup and drains the main looper so posted fragment work has finished before
 * anything is read. It then prints the screen. leaves flattens the visible fragment tree to its
 * deepest visible fragments, shown maps those to classes, and screen adds the text of each visible
 * TextView.
 */
package app

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.billing.BillingManager
import app.camera.controls.HomeFragment
import app.camera.controls.MirrorFragment
import app.onboarding.AnimatedIntroFragment
import app.ui.await
import app.ui.click
import app.utils.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android would; `mvn test -Dtest=AppStartTest` prints what each start shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private fun start(signedIn: Boolean = false, paying: Boolean = false): FragmentActivity {
        val context = RuntimeEnvironment.getApplication()
        // Both flags are written on every start, with the same preferences file and key that
        // SignInTask uses and BillingManager's own constants, so the activity sees exactly the
        // requested state.
        context.getSharedPreferences(SessionStore::class.java.simpleName, 0).edit().putBoolean("isSignedIn", signedIn).commit()
        context.getSharedPreferences(BillingManager.PREFERENCES, 0).edit().putBoolean(BillingManager.KEY_PAYING, paying).commit()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs work posted during start, such as fragment transactions, so the fragment tree has
        // settled before it is read or printed.
        shadowOf(Looper.getMainLooper()).idle()
        println(screen(activity))
        return activity
    }

    @Test
    fun freshInstallShowsWelcomeOverIntroAndBackWalksDownToTheMirror() {
        val activity = start()
        val seen = mutableListOf(shown(activity))
        // Presses back until only the mirror shows. The cap of four snapshots makes a back stack
        // that never reaches the mirror end the loop and fail the assertion instead of hanging.
        // The expected trace is three snapshots: Home, AnimatedIntro, Mirror.
        while (seen.last() != listOf(MirrorFragment::class.java) && seen.size < 4) {
            activity.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            seen += shown(activity)
        }
        assertEquals(listOf(listOf(HomeFragment::class.java), listOf(AnimatedIntroFragment::class.java),
            listOf(MirrorFragment::class.java)), seen)
    }

    @Test
    fun signedInAndPayingShowsTheMirrorAlone() = assertEquals(listOf(MirrorFragment::class.java), shown(start(true, true)))

    @Test
    fun signedOutAndPayingShowsWelcomeThenTheMirrorWithTheCamera() {
        val activity = start(paying = true)
        assertEquals(listOf(HomeFragment::class.java), shown(activity))
        activity.window.decorView.click(R.id.welcome_skip)
        // single() throws if more than one leaf is visible, and the cast fails if that leaf is not
        // a MirrorFragment.
        val mirror = leaves(activity.supportFragmentManager).single() as MirrorFragment
        // The camera is not set at once, so the condition is awaited and the test asserts that it
        // became true.
        assertTrue(await { mirror.camera != null })
    }

    companion object {
        /** The screens in view: the innermost visible fragments. */
        fun shown(activity: FragmentActivity): List<Class<*>> = leaves(activity.supportFragmentManager).map { it.javaClass }

        /**
         * A visible fragment with visible children is replaced by those children, recursively, and
         * a fragment with none counts as itself. For example, a visible A with visible children B
         * and C gives [B, C]. A hidden fragment drops out together with its whole subtree.
         */
        private fun leaves(manager: FragmentManager): List<Fragment> = manager.fragments.filter { it.isVisible }.flatMap {
            leaves(it.childFragmentManager).ifEmpty { listOf(it) }
        }

        /** The visible screens and the texts of the visible views, as a person sees them. */
        fun screen(activity: Activity): String = buildString {
            if (activity is FragmentActivity) append("Screens: ").append(leaves(activity.supportFragmentManager).joinToString { it.javaClass.simpleName })
            fun walk(view: View) {
                // A view that is not VISIBLE stops the walk for its whole subtree, so only text a
                // person could see is listed.
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotEmpty()) append("\n  ").append(view.javaClass.simpleName).append(": ").append(view.text)
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
        }
    }
}
