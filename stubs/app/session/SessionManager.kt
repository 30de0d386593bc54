// Stand-in for the sign-in service's session side: signOut ends the signed-in account's session
// on this device, which the sign-in stand-in (app.credentialclient.CredentialClient) keeps in the
// "CredentialService" preferences.
package app.session

import android.content.Context

class SessionManager(private val context: Context, private val flag: Boolean) {
    suspend fun signOut() {
        context.getSharedPreferences("CredentialService", Context.MODE_PRIVATE).edit().remove("session").commit()
    }
}
