// Stand-in for the camera library's lens selector: the CameraX selector it picks the camera with;
// the default is the front lens, the one a mirror shows.
package camera

import androidx.camera.core.CameraSelector

class LensSelector(val selector: CameraSelector) {
    companion object {
        @JvmField
        val defaultSelector = LensSelector(CameraSelector.DEFAULT_FRONT_CAMERA)
    }
}
