package app.dispatch

/** Called on its registered executor each time the camera session is refreshed. */
class SessionCallback(private val onRefreshed: () -> Unit) {
    fun onSessionRefreshed() = onRefreshed()
}
