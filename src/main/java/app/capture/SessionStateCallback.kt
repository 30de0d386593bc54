package app.capture

import android.hardware.camera2.CameraCaptureSession

/** The state callback a capture session configuration reports to. */
abstract class SessionStateCallback : CameraCaptureSession.StateCallback()
