// Stand-in for the analytics connector: each event goes to the app's event log
// (app.analytics.Analytics) under its name, with its origin added to the params.
package analytics

import android.os.Bundle
import app.analytics.Analytics

class DefaultEventConnector : EventConnector {
    override fun logEvent(origin: String, name: String, params: Bundle?) {
        Analytics.logEvent(name, Bundle(params ?: Bundle()).apply { putString("_o", origin) })
    }
}
