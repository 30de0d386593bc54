// Stand-in for the analytics connector interface: logs an event from an origin.
package analytics

import android.os.Bundle

interface EventConnector {
    fun logEvent(origin: String, name: String, params: Bundle?)
}
