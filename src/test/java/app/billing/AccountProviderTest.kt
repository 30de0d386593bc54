/*
 * Queries and deletes through the app's content provider. It checks that is_signed_in follows the
 * SessionStore preference and that is_paying follows BillingManager.refresh after a purchase
 * recorded in BillingStore. read expects a cursor whose first row has a column named after the
 * path. BillingStore is cleared after each test so purchases do not carry over.
 */
package app.billing

import android.net.Uri
import billing.BillingStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun uri(path: String) = Uri.parse("content://com.beautifulessentials.mirror.provider/$path")

    private fun read(path: String) =
        app.contentResolver.query(uri(path), null, null, null, null)!!.use { it.moveToFirst(); it.getInt(it.getColumnIndexOrThrow(path)) }

    @After
    fun clearStore() = BillingStore.clear()

    @Test
    fun answersSignInAndPayingStateAndSignsOut() {
        assertEquals(0, read("is_signed_in"))
        app.getSharedPreferences("SessionStore", 0).edit().putBoolean("isSignedIn", true).apply()
        assertEquals(1, read("is_signed_in"))

        assertEquals(0, read("is_paying"))
        // refresh with no recorded purchase leaves is_paying at 0; only after recordPurchase does
        // the next refresh turn it to 1.
        BillingManager(app).refresh()
        assertEquals(0, read("is_paying"))
        BillingStore.recordPurchase(BillingStore.products[0].id)
        BillingManager(app).refresh()
        assertEquals(1, read("is_paying"))

        // Deleting is_signed_in reports one row and clears the sign-in state. Reading an unknown
        // path and deleting is_paying both throw IllegalArgumentException.
        assertEquals(1, app.contentResolver.delete(uri("is_signed_in"), null, null))
        assertEquals(0, read("is_signed_in"))
        assertThrows(IllegalArgumentException::class.java) { read("unknown") }
        assertThrows(IllegalArgumentException::class.java) { app.contentResolver.delete(uri("is_paying"), null, null) }
    }
}
