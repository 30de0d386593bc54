// Stand-in for the camera lifecycle library's key of a bound camera: its lifecycle owner and the
// selector it was bound with.
package cameralifecycle

import androidx.lifecycle.LifecycleOwner
import camera.LensSelector

data class BoundCameraKey(val owner: LifecycleOwner, val lens: LensSelector)
