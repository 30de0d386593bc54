// Stand-in for the camera2 layer's zoom control: whether the camera is active, its zoom state,
// the zoom implementation and camera control it drives, and the published zoom state.
package cameraparts

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import camera.ZoomInfo
import camera2.Camera2Control
import camera2.MutableZoomState
import camera2.ZoomHandler

class ZoomController(val control: Camera2Control, val zoomState: MutableZoomState, val zoomHandler: ZoomHandler) {
    @Volatile
    var active = false
    val zoomData = MutableLiveData<ZoomInfo>()

    /** Set at once on the main thread, posted from any other. */
    fun publish(info: ZoomInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) zoomData.value = info else zoomData.postValue(info)
    }
}
