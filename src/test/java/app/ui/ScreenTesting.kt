package app.ui

import android.os.Looper
import android.view.View
import app.MainActivity
import app.analytics.Analytics
import app.billing.BillingManager
import app.utils.SessionStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun session() = RuntimeEnvironment.getApplication().getSharedPreferences(SessionStore::class.java.simpleName, 0)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles until done, for work that other threads post back to the main looper. */
fun await(done: () -> Boolean): Boolean { for (i in 0..100) if (!done()) { Thread.sleep(20); idle() }; return done() }

fun View.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

/** Starts the app paying and signed in: the mirror alone. */
fun startSignedIn(): MainActivity {
    Analytics.events.clear()
    RuntimeEnvironment.getApplication().getSharedPreferences(BillingManager.PREFERENCES, 0).edit().putBoolean(BillingManager.KEY_PAYING, true).commit()
    session().edit().putBoolean("isSignedIn", true).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}
