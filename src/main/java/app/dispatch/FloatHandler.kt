package app.dispatch

/** Takes a float value, such as a zoom ratio, and hands it on. */
fun interface FloatHandler {
    fun dispatch(value: Float)
}
