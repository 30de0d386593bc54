// Stand-in for the camera lifecycle library's lifecycle camera: a CameraX Camera (it hands every
// Camera call to the camera CameraX bound) with its lifecycle owner and the use cases attached to
// it; detaching them unbinds them from the ProcessCameraProvider.
package cameralifecycle

import android.util.Range
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.dispatch.FloatHandler
import camera.PreviewUseCase
import camera.ZoomInfo
import cameraadapter.ZoomSnapshot

class BoundCamera(val camera: Camera, val owner: LifecycleOwner, provider: ProcessCameraProvider) : Camera by camera {
    val lock = Any()
    var active = true
    val useCases = CameraUseCases(camera, provider)
}

class CameraUseCases(camera: Camera, private val provider: ProcessCameraProvider) {
    private val attached = ArrayList<PreviewUseCase>()
    val cameraInfo = CameraInfoReader(camera.cameraInfo)
    val cameraControl = ZoomRatioHandler(camera.cameraControl)

    fun attach(useCases: List<PreviewUseCase>) {
        useCases.filterNotTo(attached) { it in attached }
    }

    fun attachedUseCases(): List<PreviewUseCase> = ArrayList(attached)

    fun detach(useCases: List<*>) {
        val detached = useCases.filterIsInstance<PreviewUseCase>()
        provider.unbind(*detached.map { it.preview }.toTypedArray())
        attached.removeAll(detached.toSet())
    }
}

/** The camera's zoom state as a ZoomInfo and its exposure compensation range. */
class CameraInfoReader(private val info: CameraInfo) {
    fun zoomStateData(): LiveData<ZoomInfo> =
        MutableLiveData<ZoomInfo>().also { data -> info.zoomState.value?.let { data.value = ZoomSnapshot(it.zoomRatio, it.maxZoomRatio, it.minZoomRatio) } }

    fun exposureState() = ExposureReader(info.exposureState.exposureCompensationRange)
}

class ExposureReader(private val range: Range<Int>) {
    fun range(): Range<*> = range
}

/** Dispatches a zoom ratio to the camera's control. */
class ZoomRatioHandler(val control: CameraControl) : FloatHandler {
    override fun dispatch(value: Float) {
        control.setZoomRatio(value)
    }
}
