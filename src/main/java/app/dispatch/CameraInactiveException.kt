package app.dispatch

/** A camera operation was asked of a camera that is not active. */
class CameraInactiveException(message: String) : Exception(message)
