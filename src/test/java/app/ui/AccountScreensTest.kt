package app.ui

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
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
import app.billing.BillingManager
import app.dialogs.MessageDialog
import app.utils.ContentProviderUtils
import app.utils.SessionStore
import com.beautifulessentials.bebase.fragments.OptionsFragment
import com.beautifulessentials.bebase.moreapps.MoreAppsFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The options screen (J6), credits (J7) and more apps (J8), opened from a signed-in, paying start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProviderListShadow::class])
class AccountScreensTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val session get() = context.getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity
    private lateinit var screens: FragmentManager

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

    /** Starts the app and opens options as the mirror's options button does; returns its view. */
    private fun openOptions(): View {
        Analytics.events.clear()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        session.edit().putBoolean("isSignedIn", true).commit()
        context.getSharedPreferences(BillingManager.PREFERENCES, 0).edit().putBoolean(BillingManager.KEY_PAYING, true).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screens = activity.supportFragmentManager
        ContentProviderUtils.replaceFragment(screens, OptionsFragment(), true)
        idle()
        return screens.findFragmentByTag("OptionsFragment")!!.requireView()
    }

    /** Another app of the publisher, with the provider that shares its sign-in state. */
    private fun installOtherApp() {
        val provider = ProviderInfo().apply {
            authority = "com.beautifulessentials.other.provider"; packageName = "com.beautifulessentials.other"
            name = OtherAppProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { packageName = "com.beautifulessentials.other"; nonLocalizedLabel = "Other app" }
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = provider.packageName; applicationInfo = provider.applicationInfo; providers = arrayOf(provider)
        })
        Robolectric.buildContentProvider(OtherAppProvider::class.java).create(provider)
        OtherAppProvider.deleted.clear()
    }

    private fun dialogText(dialog: DialogFragment) = dialog.requireDialog().findViewById<TextView>(android.R.id.message)!!.text

    @Test
    fun optionsDeletesAccountMailsSupportOpensPagesAndLeaves() {
        installOtherApp()
        var options = openOptions()
        options.click(R.id.options_delete_account)
        val fragment = screens.findFragmentByTag("OptionsFragment") as OptionsFragment
        assertEquals(false, session.getBoolean("isSignedIn", true))
        assertEquals(listOf("content://com.beautifulessentials.other.provider/is_signed_in"), OtherAppProvider.deleted)
        assertEquals(false, fragment.accountViewModel.signedIn.value)
        assertEquals(View.GONE, options.findViewById<View>(R.id.options_delete_account)!!.visibility)
        val dialog = screens.findFragmentByTag("DeleteAccountPopup") as MessageDialog
        assertEquals(context.getText(R.color.delete_account_message), dialogText(dialog))
        dialog.dismiss()

        options.click(R.id.options_contact_us)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("support@app-vendor.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Mirror support", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("[en_US ${Build.MODEL} ${Build.VERSION.RELEASE} 1.0]", mail.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(context).checkActivities(true)
        options.click(R.id.options_contact_us)
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast())
        shadowOf(context).checkActivities(false)

        options.click(R.id.options_privacy)
        assertEquals("https://app-vendor.example/privacy-policy.html", shadowOf(activity).nextStartedActivity.dataString)
        options.click(R.id.options_terms)
        assertEquals("https://app-vendor.example/terms-of-use.html", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("DELETE_ACCOUNT", "OPTIONS_CONTACT_US", "OPTIONS_CONTACT_US", "OPTIONS_PRIVACY_POLICY",
            "OPTIONS_TERMS_OF_USE"), Analytics.events)

        options.click(R.id.options_back)
        assertNull(screens.findFragmentByTag("OptionsFragment"))
        openOptions().click(R.id.options_close)
        assertNull(screens.findFragmentByTag("OptionsFragment"))
    }

    @Test
    fun creditsListUnderlinedLinksAndBackClosesThem() {
        openOptions().click(R.id.options_credits)
        val credits = screens.findFragmentByTag("LinksFragment")!!.requireView()
        val list = credits.findViewById<ListView>(R.id.list_links)!!
        assertEquals(4, list.adapter.count)
        val row = list.adapter.getView(2, null, list) as TextView
        assertEquals("OkHttp", row.text.toString())
        assertEquals(1, (row.text as Spanned).getSpans(0, row.text.length, UnderlineSpan::class.java).size)
        row.performClick()
        assertEquals("https://square.github.io/okhttp/", shadowOf(activity).nextStartedActivity.dataString)
        credits.click(R.id.button_back)
        assertNull(screens.findFragmentByTag("LinksFragment"))
        assertTrue(screens.findFragmentByTag("OptionsFragment")!!.isVisible)
    }

    @Test
    fun moreAppsListsTheOtherAppAndTheAccountRowDeletesTheAccount() {
        installOtherApp()
        openOptions().click(R.id.options_more_apps)
        val moreApps = screens.findFragmentByTag("MoreAppsFragment") as MoreAppsFragment
        val list = moreApps.requireView() as RecyclerView
        assertEquals("Other app", (list.getChildAt(1) as TextView).text.toString())
        val account = list.getChildAt(0) as TextView
        account.performClick()
        idle()
        assertEquals(View.GONE, account.visibility)
        assertEquals(false, session.getBoolean("isSignedIn", true))
        assertEquals(false, moreApps.accountViewModel.signedIn.value)
        assertEquals(listOf("DELETE_ACCOUNT"), Analytics.events)
        val dialog = screens.fragments.filterIsInstance<MessageDialog>().single()
        assertEquals(context.getText(R.color.account_deleted_message), dialogText(dialog))
    }
}

/** The other app's provider: records the deletes it gets. */
class OtherAppProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int {
        deleted += uri.toString()
        return 1
    }

    companion object {
        val deleted = mutableListOf<String>()
    }
}
