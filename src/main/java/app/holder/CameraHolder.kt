package app.holder

/** Holds the screen (a MirrorFragment) whose camera a gesture acts on. */
class CameraHolder(val owner: Any)
