/*
 * Tests ContentProviderUtils against other apps installed in the shadow package manager, and
 * checks its JSON POST against a MockWebServer. Each installed app has a provider that answers
 * from an in-memory map. install registers a package with a given signature and a provider at the
 * package name plus ".provider". It returns the live provider, so a test can inspect the state
 * that the code under test changed.
 */
package app.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentProviderUtilsTest {

    /** Another app's provider, answering from its own state. */
    class OtherAppProvider : ContentProvider() {
        val state = mutableMapOf("is_signed_in" to 1, "is_paying" to 1)
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(uri.lastPathSegment)).apply { addRow(arrayOf(state[uri.lastPathSegment])) }
        /**
         * A delete sets the key to 0 rather than removing it, so a later query reads 0.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 1.also { state[uri.lastPathSegment!!] = 0 }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Shadow of the activity's package manager, shared by install and the signature setup.
     */
    private val pm = shadowOf(activity.packageManager)

    private fun install(pkg: String, signer: String): OtherAppProvider {
        val info = ProviderInfo().also { it.authority = "$pkg.provider"; it.packageName = pkg; it.name = "OtherAppProvider" }
        pm.installPackage(PackageInfo().also { it.packageName = pkg; it.signatures = arrayOf(Signature(signer)); it.providers = arrayOf(info) })
        return Robolectric.buildContentProvider(OtherAppProvider::class.java).create(info.authority).get()
    }

    @Test
    fun readsAndClearsStateOfSameSignerPublisherApps() {
        // Gives the test app a signature that installed packages either match or don't.
        pm.getInternalMutablePackageInfo(activity.packageName).signatures = arrayOf(Signature("0a0b"))
        BillingManager.instance = BillingManager(activity)
        install("com.beautifulessentials.copy", "0c0d")
        // Neither package counts yet: the first has another signature, and the second has the same
        // signature but a different package prefix from the one installed below.
        install("org.example.notes", "0a0b")
        assertFalse(ContentProviderUtils.hasPaidProvider(activity))
        assertFalse(ContentProviderUtils.isSignedIn(activity))

        val other = install("com.beautifulessentials.other", "0a0b")
        assertTrue(ContentProviderUtils.isSignedIn(activity))
        assertTrue(ContentProviderUtils.hasPaidProvider(activity))
        // A paying other app makes BillingManager report paying too; the shared instance is then
        // dropped.
        assertTrue(BillingManager.isPaying(activity))
        BillingManager.instance = null

        activity.getSharedPreferences("SessionStore", 0).edit().putBoolean("isSignedIn", true).apply()
        // Signing out clears the local flag and sets the other app's is_signed_in to 0 through its
        // provider, so the next check returns false.
        ContentProviderUtils.signOut(activity, activity.lifecycleScope)
        assertFalse(activity.getSharedPreferences("SessionStore", 0).getBoolean("isSignedIn", true))
        assertEquals(0, other.state["is_signed_in"])
        assertFalse(ContentProviderUtils.isSignedIn(activity))
    }

    @Test
    fun sendJsonPostDeliversBodyAndHeaders() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"ok\":true}"))
            val url = server.url("/events").toString().replaceFirst("http:", "ws:")
            // The response body must come back unchanged; use closes the response afterwards.
            ContentProviderUtils.sendJsonPost(url, "{\"event\":1}")!!.use { assertEquals("{\"ok\":true}", it.body!!.string()) }
            val request = server.takeRequest()
            assertEquals("POST /events HTTP/1.1", request.requestLine)
            assertEquals("{\"event\":1}", request.body.readUtf8())
            assertEquals("application/json", request.getHeader("accept"))
            assertEquals("2023-12-15", request.getHeader("revision"))
            assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
        }
    }
}
