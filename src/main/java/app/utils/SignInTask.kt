package app.utils

import android.content.Context
import app.coroutines.CoroutineTask
import app.credentialclient.CredentialClient
import app.credentialrequest.CredentialQuery
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Signs in: asks the credential client for the request's credential and, once given, records
 * "isSignedIn" in the SessionStore preferences; the result is true. When the client fails, the
 * failure is the outcome. continuation, when given, is resumed with the outcome too.
 */
class SignInTask(
    private val credentialClient: CredentialClient,
    private val context: Context,
    private val request: CredentialQuery,
    private val continuation: Continuation<Boolean>?,
) : CoroutineTask {
    override suspend fun run(scope: CoroutineScope): Any? {
        val outcome = runCatching {
            credentialClient.getCredential(context, request)
            context.getSharedPreferences(SessionStore::class.java.simpleName, 0).edit().putBoolean("isSignedIn", true).apply()
            true
        }
        continuation?.resumeWith(outcome)
        return outcome.getOrThrow()
    }
}
