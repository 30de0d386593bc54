// Stand-in for the sign-in service's credential client. It answers a credential query from the
// Google accounts ("com.google") present in the device's AccountManager, which a run sets up, and
// keeps the session of the account it signed in under "session" in the "CredentialService"
// preferences, which SessionManager.signOut ends.
package app.credentialclient

import android.accounts.AccountManager
import android.content.Context
import android.util.Base64
import app.credentialrequest.CredentialQuery
import org.json.JSONObject

/** An account's ID token: an unsigned JWT whose audience is the option's server client id. */
class IdTokenCredential(val id: String, val idToken: String)

class NoCredentialException(message: String) : Exception(message)

/** flag: the client option the callers pass (false); the stand-in has no use for it. */
class CredentialClient(private val context: Context, flag: Boolean) {
    suspend fun getCredential(context: Context, request: CredentialQuery): IdTokenCredential {
        val option = request.options.firstOrNull() ?: throw NoCredentialException("No credential option requested")
        val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
            ?: throw NoCredentialException("No Google account on this device")
        val payload = JSONObject().put("aud", option.serverClientId).put("sub", account.name).put("email", account.name)
        val idToken = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + "."
        this.context.getSharedPreferences("CredentialService", Context.MODE_PRIVATE).edit()
            .putString("session", account.name).commit()
        return IdTokenCredential(account.name, idToken)
    }

    private fun encode(text: String): String =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
