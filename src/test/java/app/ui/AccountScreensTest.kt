/*
 * Tests the options, credits and more-apps screens, opened on top of a signed-in, paying start.
 * openOptions places OptionsFragment in the activity's fragment manager the way the mirror's
 * button does. Tests then click its rows through View.click, which runs the looper after each
 * click. installOtherApp registers a second package whose provider is OtherAppProvider, so the
 * deleted URIs it records show that account deletion reached the other app. Results are read from
 * fragment tags, started intents, shared preferences, dialogs, toasts and Analytics.events.
 */
package app.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.MainActivity
import app.R
import app.analytics.Analytics
import app.dialogs.MessageDialog
import app.utils.ContentProviderUtils
import com.beautifulessentials.bebase.fragments.OptionsFragment
import com.beautifulessentials.bebase.moreapps.MoreAppsFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Options, credits and more apps. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var screens: FragmentManager

    /** Opens options as the mirror's options button does; returns its view. */
    private fun openOptions(): View {
        activity = startSignedIn()
        screens = activity.supportFragmentManager
        ContentProviderUtils.replaceFragment(screens, OptionsFragment(), true)
        idle()
        // requireView throws if the fragment's view isn't created yet, which is why the looper
        // runs first.
        return screens.findFragmentByTag("OptionsFragment")!!.requireView()
    }

    /** Another app of the publisher, with its provider. */
    private fun installOtherApp() {
        // Authority, package and application info are set so that the installed package lists this
        // provider and its label reads "Other app".
        val provider = ProviderInfo().apply {
            authority = "com.beautifulessentials.other.provider"; packageName = "com.beautifulessentials.other"
            name = OtherAppProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { packageName = "com.beautifulessentials.other"; nonLocalizedLabel = "Other app" }
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = provider.packageName; applicationInfo = provider.applicationInfo; providers = arrayOf(provider)
        })
        // Creates a live instance of the provider under that info, so deletes sent to its
        // authority land in it.
        Robolectric.buildContentProvider(OtherAppProvider::class.java).create(provider)
        // deleted lives in the companion object and outlasts each test, so it is cleared after
        // every install.
        OtherAppProvider.deleted.clear()
    }

    /**
     * Text of the platform message view inside the dialog; requireDialog throws if the dialog
     * isn't showing.
     */
    private fun dialogText(d: DialogFragment) = d.requireDialog().findViewById<TextView>(android.R.id.message)!!.text

    @Test
    fun optionsDeletesAccountMailsSupportOpensPagesAndLeaves() {
        installOtherApp()
        val options = openOptions()
        options.click(R.id.options_delete_account)
        // The default of true makes the check fail if the key was removed rather than set to
        // false.
        assertEquals(false, session().getBoolean("isSignedIn", true))
        // Deleting the account also sends exactly one delete to the other app's provider, for its
        // signed-in path.
        assertEquals(listOf("content://com.beautifulessentials.other.provider/is_signed_in"), OtherAppProvider.deleted)
        assertEquals(false, (screens.findFragmentByTag("OptionsFragment") as OptionsFragment).accountViewModel.signedIn.value)
        assertEquals(View.GONE, options.findViewById<View>(R.id.options_delete_account)!!.visibility)
        val dialog = screens.findFragmentByTag("DeleteAccountPopup") as MessageDialog
        assertEquals(context.getText(R.color.delete_account_message), dialogText(dialog))

        options.click(R.id.options_contact_us)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals("${Intent.ACTION_SENDTO} mailto:", "${mail.action} ${mail.dataString}")
        assertArrayEquals(arrayOf("support@app-vendor.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Mirror support", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body holds the locale, device model and OS release, then 1.0, all in brackets.
        assertEquals("[en_US ${Build.MODEL} ${Build.VERSION.RELEASE} 1.0]", mail.getStringExtra(Intent.EXTRA_TEXT))

        options.click(R.id.options_privacy)
        assertEquals("https://app-vendor.example/privacy-policy.html", shadowOf(activity).nextStartedActivity.dataString)
        options.click(R.id.options_terms)
        assertEquals("https://app-vendor.example/terms-of-use.html", shadowOf(activity).nextStartedActivity.dataString)
        // Exactly these four events in click order, so opening the screen itself logs nothing.
        assertEquals(listOf("DELETE_ACCOUNT", "OPTIONS_CONTACT_US", "OPTIONS_PRIVACY_POLICY",
            "OPTIONS_TERMS_OF_USE"), Analytics.events)
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // contact row shows a toast instead; checking is turned off again afterwards.
        shadowOf(context).checkActivities(true)
        options.click(R.id.options_contact_us)
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast())
        shadowOf(context).checkActivities(false)

        options.click(R.id.options_back)
        assertNull(screens.findFragmentByTag("OptionsFragment"))
        // Close is tried on a freshly opened options screen, which starts a new activity; like
        // back, it removes the fragment.
        openOptions().click(R.id.options_close)
        assertNull(screens.findFragmentByTag("OptionsFragment"))
    }

    @Test
    fun creditsListUnderlinedLinksAndBackClosesThem() {
        openOptions().click(R.id.options_credits)
        val credits = screens.findFragmentByTag("LinksFragment")!!.requireView()
        val list = credits.findViewById<ListView>(R.id.list_links)!!
        assertEquals(4, list.adapter.count)
        // The row is built straight from the adapter; row 2 is the OkHttp link.
        val row = list.adapter.getView(2, null, list) as TextView
        assertEquals("OkHttp", row.text.toString())
        // Exactly one underline span covers the row's text.
        assertEquals(1, (row.text as Spanned).getSpans(0, row.text.length, UnderlineSpan::class.java).size)
        row.performClick()
        assertEquals("https://square.github.io/okhttp/", shadowOf(activity).nextStartedActivity.dataString)
        credits.click(R.id.button_back)
        assertNull(screens.findFragmentByTag("LinksFragment"))
    }

    @Test
    fun moreAppsListsTheOtherAppAndTheAccountRowDeletesTheAccount() {
        installOtherApp()
        openOptions().click(R.id.options_more_apps)
        val moreApps = screens.findFragmentByTag("MoreAppsFragment") as MoreAppsFragment
        val list = moreApps.requireView() as RecyclerView
        // Row 1 is the other installed app, labelled from its application info; row 0 is the
        // account row.
        assertEquals("Other app", (list.getChildAt(1) as TextView).text.toString())
        val account = list.getChildAt(0) as TextView
        account.performClick()
        idle()
        assertEquals(View.GONE, account.visibility)
        assertEquals(false, session().getBoolean("isSignedIn", true))
        assertEquals(false, moreApps.accountViewModel.signedIn.value)
        assertEquals(listOf("DELETE_ACCOUNT"), Analytics.events)
        // single() requires exactly one message dialog in the manager.
        val dialog = screens.fragments.filterIsInstance<MessageDialog>().single()
        assertEquals(context.getText(R.color.account_deleted_message), dialogText(dialog))
    }
}

/** The other app's provider: records the deletes it gets. */
class OtherAppProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The operations other than delete do nothing and answer null or 0.
     */
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    /**
     * Returns one deleted row and records the full URI as a string.
     */
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 1.also { deleted += u.toString() }
    companion object { val deleted = mutableListOf<String>() }
}
