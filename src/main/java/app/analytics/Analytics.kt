package app.analytics

import android.os.Bundle
import android.util.Log

/**
 * The app's event log. Each event is written to logcat and kept in [events], newest last.
 */
object Analytics {
    @JvmField
    val events = mutableListOf<String>()

    @JvmStatic
    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name) }
        Log.i("Analytics", "$name ${params ?: ""}")
    }

    @JvmStatic
    fun track(name: String, params: Bundle?) = logEvent(name, params)
}
