package app.logging

import android.util.Log

/** The app's shared logger. */
object LoggerHolder {
    @JvmField
    val logger = Logger(Log.DEBUG, null)
}
