/*
 * Static helpers for the app's screens: fragment navigation into the root layout with slide
 * animations, a blocking JSON POST over OkHttp, opening links, and cross-app checks against
 * content providers of sibling apps. The paid and signed-in checks first read local state
 * (billing, then a shared-preferences flag) and only then scan installed providers whose authority
 * has the shared prefix and ".provider" suffix and whose package has a matching signature. Each
 * provider is asked through a single-row cursor, and the scan stops at the first provider that
 * answers 1. signOut reverses the signed-in state locally and asks each provider with the shared
 * prefix to delete its signed-in row.
 */
package app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import app.R
import app.billing.BillingManager
import app.session.SessionManager
import java.io.EOFException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import steplog.StepLog

object ContentProviderUtils {
    @JvmField
    var sequence: Long = 0

    @JvmStatic
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, addToBackStack: Boolean) {
        val transaction = fragmentManager.beginTransaction()
        // Lets the FragmentManager reorder and merge the operations in this transaction, which the
        // custom animations rely on for correct enter and exit pairing.
        transaction.setReorderingAllowed(true)
        // enter, exit, pop enter and pop exit animation resources
        transaction.setCustomAnimations(
            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.pop_enter_from_left,
            R.anim.pop_exit_to_right,
        )
        // The back-stack entry and the fragment tag both use the simple class name, so
        // popBackStack(name) and findFragmentByTag(name) can locate the fragment later.
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.getSimpleName())
        transaction.replace(R.id.layout_mobile_root, fragment, fragment.javaClass.getSimpleName())
        transaction.commit()
    }

    @JvmStatic
    fun replaceFragmentByClass(fragmentManager: FragmentManager, fragmentClass: Class<out Fragment>, addToBackStack: Boolean) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)
        // enter, exit, pop enter and pop exit animation resources
        transaction.setCustomAnimations(
            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.pop_enter_from_left,
            R.anim.pop_exit_to_right,
        )

        if (addToBackStack) transaction.addToBackStack(fragmentClass.getSimpleName())

        // Replacing by class lets the FragmentManager create the fragment itself through its
        // no-argument constructor, with no arguments bundle.
        transaction.replace(R.id.layout_mobile_root, fragmentClass, null, fragmentClass.simpleName)
        // commit is asynchronous and throws IllegalStateException if the host's state has already
        // been saved.
        transaction.commit()
    }

    @JvmStatic
    @Throws(EOFException::class)
    fun sendJsonPost(url: String, json: String): Response? {
        // Each call builds its own client, so no connection pool or cache is shared between calls.
        val client = OkHttpClient()
        val requestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
        var requestUrl = url
        if (requestUrl.startsWith("ws:", ignoreCase = true))
            requestUrl = "http:" + requestUrl.substring(3)
        else if (requestUrl.startsWith("wss:", ignoreCase = true))
            requestUrl = "https:" + requestUrl.substring(4)
        val request = Request.Builder()
            .url(requestUrl.toHttpUrl())
            .post(requestBody)
            .addHeader("accept", "application/json")
            .addHeader("revision", "2023-12-15")
            .addHeader("content-type", "application/json")
            .addHeader("Authorization", "Klaviyo-API-Key YOUR_PUBLIC_API_KEY")
            .build()

        try {
            // execute blocks the calling thread, so callers must stay off the main thread and
            // close the returned Response; IOExceptions propagate, and only a NullPointerException
            // becomes null.
            return client.newCall(request).execute()
        } catch (e: NullPointerException) {
            StepLog.trace()
            return null
        }
    }

    @JvmStatic
    fun hasPaidProvider(activity: Activity): Boolean {
        // A paying state known to the local billing layer skips the provider scan entirely.
        if (BillingManager.isPaying(activity))
            return true
        val pm = activity.getPackageManager()
        val providers = pm.queryContentProviders(null, 0, 0)
        for (info in providers) {
            StepLog.trace()
            // Only sibling providers qualify: shared authority prefix, ".provider" suffix, another
            // package, and the same signing certificate per isSameSigner.
            if (info.authority.startsWith("com.beautifulessentials") && info.authority.endsWith(".provider") && info.packageName != activity.packageName && isSameSigner(pm, activity.packageName, info.packageName)) {
                val authority = info.authority
                val contentResolver = activity.contentResolver
                var isPaying = false
                try {
                    val client = contentResolver.acquireContentProviderClient(authority)
                    if (client != null) {
                        StepLog.trace()
                        try {
                            val uri = Uri.parse("content://" + authority + "/is_paying")
                            // The "/is_paying" path must return a cursor with an "is_paying"
                            // integer column; only the value 1 counts as paying, so 0 or 2 both
                            // mean not paying.
                            val cursor: Cursor? = client.query(uri, null, null, null, null, null)
                            if (cursor != null && cursor.moveToFirst()) {
                                val paying: Int = cursor.use { it.getInt(it.getColumnIndexOrThrow("is_paying")) }
                                StepLog.trace()
                                isPaying = paying == 1
                            } else {
                                // A null cursor or one with no rows counts as not paying; the
                                // empty cursor is closed here because the use block above runs
                                // only on the row branch.
                                cursor?.close()
                            }
                        } catch (e: Exception) {
                            StepLog.failure()
                        }
                        client.close()
                    }
                } catch (e: Exception) {
                    // Exceptions such as a missing column or a SecurityException are swallowed
                    // here, so one broken provider never stops the loop from trying the next.
                    StepLog.failure()
                }
                // another app of the same publisher reports a paying user
                if (isPaying) {
                    StepLog.trace()
                    // The billing manager is told only about the first paying provider found, and
                    // only if its instance exists.
                    BillingManager.instance?.onPaidProviderFound(activity)
                    return true
                }
            }
        }
        StepLog.trace()
        return false
    }

    @JvmStatic
    fun isSignedIn(context: Context): Boolean {
        // Reads the same preferences file and key that signOut clears, so a local sign-in answers
        // without querying other apps.
        val isSignedIn = context.getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE).getBoolean("isSignedIn", false)
        if(isSignedIn)
            return true

        val pm = context.getPackageManager()
        val providers = pm.queryContentProviders(null, 0, 0)
        for (info in providers) {
            StepLog.trace()
            if (info.authority.startsWith("com.beautifulessentials") && info.authority.endsWith(".provider") && info.packageName != context.packageName && isSameSigner(pm, context.packageName, info.packageName)) {
                val authority = info.authority
                val contentResolver = context.contentResolver
                var signedInElsewhere = false
                try {
                    val client = contentResolver.acquireContentProviderClient(authority)
                    if (client != null) {
                        StepLog.trace()
                        try {
                            val uri = Uri.parse("content://" + authority + "/is_signed_in")
                            val cursor: Cursor? = client.query(uri, null, null, null, null, null)
                            if (cursor != null && cursor.moveToFirst()) {
                                // Same single-row contract as hasPaidProvider, with the
                                // "is_signed_in" column where 1 means signed in.
                                val signedIn = cursor.use { it.getInt(it.getColumnIndexOrThrow("is_signed_in")) }
                                StepLog.trace()
                                signedInElsewhere = signedIn == 1
                            } else {
                                cursor?.close()
                            }
                        } catch (e: Exception) {
                            StepLog.failure()
                        }
                        client.close()
                    }
                } catch (e: Exception) {
                    StepLog.failure()
                }
                if (signedInElsewhere) {
                    StepLog.trace()
                    return true
                }
            }
        }
        StepLog.trace()
        return false
    }

    private fun isSameSigner(pm: PackageManager, ownPackage: String, otherPackage: String): Boolean {
        return try {
            // Only an exact SIGNATURE_MATCH passes; an unknown package or any thrown exception
            // yields false.
            pm.checkSignatures(ownPackage, otherPackage) == PackageManager.SIGNATURE_MATCH
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // With no app to handle the URI, or a non-Activity context without a new-task flag,
        // startActivity throws, and the error is only logged.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("OptionUtils", "openUrl: ", e)
        }
    }

    @JvmStatic
    fun signOut(context: Context, scope: LifecycleCoroutineScope) {
        val sessionManager = SessionManager(context, false)
        // The session sign-out runs in the background while the local flag and sibling providers
        // are cleared at once, without waiting for it to finish.
        scope.launch(Dispatchers.IO) {
            sessionManager.signOut()
        }
        val preferences = context.getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE)
        preferences.edit().putBoolean("isSignedIn", false).apply()
        val providers = context.packageManager.queryContentProviders(null, 0, 0)
        for (info in providers) {
            StepLog.trace()
            if (info.authority.startsWith("com.beautifulessentials") && info.packageName != context.packageName) {
                val authority = info.packageName + ".provider"
                val contentResolver = context.contentResolver
                try {
                    val client = contentResolver.acquireContentProviderClient(authority)
                    if (client != null) {
                        StepLog.trace()
                        try {
                            val uri = Uri.parse("content://" + info.packageName + ".provider/is_signed_in")
                            // The delete result is ignored, and any failure from a provider is
                            // logged and skipped.
                            client.delete(uri, null, null)
                        } catch (e: Exception) {
                            StepLog.failure()
                        }
                        client.close()
                    }
                } catch (e: Exception) {
                    StepLog.failure()
                }
            }
        }
    }
}
