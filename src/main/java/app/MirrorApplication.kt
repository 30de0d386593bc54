package app

import android.app.Application
import androidx.camera.core.CameraXConfig
import camerafake.FakeCamera

/** The app's Application: gives CameraX its camera. */
class MirrorApplication : Application(), CameraXConfig.Provider {
    override fun getCameraXConfig(): CameraXConfig = FakeCamera.config()
}
