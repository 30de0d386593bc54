package app.checks

/** Argument, null and state checks that throw with the caller's message. */
object Checks {
    @JvmStatic
    fun require(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun <T> requireNonNull(obj: T?, message: String): T = obj ?: throw NullPointerException(message)

    @JvmStatic
    fun requireState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }
}
