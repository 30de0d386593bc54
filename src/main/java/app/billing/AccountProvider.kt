/*
 * Content provider that reports whether the user is signed in or paying as one-row, one-column
 * cursors, and clears the sign-in flag on delete. Query and delete both route through URI_MATCHER
 * codes, and anything unmatched throws IllegalArgumentException. The sign-in flag is stored under
 * the key "isSignedIn" in preferences named after SessionStore's simple class name, and the paying
 * state is read from the "Billing" preferences. Insert, update and getType do nothing.
 */
package app.billing

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.logging.LoggerHolder
import app.utils.SessionStore

/**
 * Account Api Provider.
 *
 * Exposes the user's sign-in and paying state.
 */
abstract class AccountProvider : ContentProvider() {

    /**
     * URI_MATCHER starts empty with NO_MATCH as its default, so only URIs registered on it against
     * codes 1 and 2 reach a branch.
     */
    companion object {

        private const val IS_SIGNED_IN = 1

        private const val IS_PAYING = 2

        /**
         * Maps uri to operator code
         */
        @JvmField
        val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

    }


    /**
     * No setup is needed because preferences are opened on each call.
     */
    final override fun onCreate(): Boolean {
        return true
    }

    final override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        LoggerHolder.logger.trace(uri.toString())
        return when (URI_MATCHER.match(uri)) {
            IS_SIGNED_IN -> {
                // The flag is read fresh on every query and defaults to false when the key is
                // absent.
                val isSignedIn = context!!.getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE)
                    .getBoolean("isSignedIn", false)

                val cursor = MatrixCursor(arrayOf("is_signed_in"))
                // The boolean is stored as an int, so a signed-in user yields the single row [1]
                // and a signed-out user yields [0].
                cursor.addRow(arrayOf(if (isSignedIn) 1 else 0))
                return cursor
            }

            IS_PAYING -> {
                val isPaying: Boolean = context!!.getSharedPreferences("Billing", Context.MODE_PRIVATE).isPaying()

                val cursor = MatrixCursor(arrayOf("is_paying"))
                cursor.addRow(arrayOf(if (isPaying) 1 else 0))
                return cursor
            }

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    final override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LoggerHolder.logger.trace(uri.toString())
        when (URI_MATCHER.match(uri)) {
            IS_SIGNED_IN -> {
                LoggerHolder.logger.trace()
                val prefs: SharedPreferences = context!!
                    .getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE)

                // apply() writes asynchronously, so a query made right after the delete may still
                // see the old value.
                prefs.edit().putBoolean("isSignedIn", false).apply()

                // Reports one row affected whether or not the flag was set before.
                return 1
            }

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    final override fun getType(uri: Uri): String? {
        return null
    }
}
