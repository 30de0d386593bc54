// Stands in for the camera device: the camera list, stream sizes and use case defaults that
// CameraX asks its platform layer for, answered for the one FakeCamera.
package camerafake

import android.util.Size
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.AttachedSurfaceInfo
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.StreamUseCase
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.stabilization.VideoStabilization

class FakeCameraFactory(private val camera: FakeCamera) : CameraFactory {
    private val id = camera.cameraInfoInternal.cameraId

    override fun getCamera(cameraId: String): CameraInternal =
        if (cameraId == id) camera else throw IllegalArgumentException("no camera $cameraId")
    override fun getAvailableCameraIds() = setOf(id)
    /**
     * No camera manager, unlike the camera2 factory, which returns its own.
     */
    override fun getCameraManager(): Any? = null
    override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
        ConstantObservable.withValue(listOf(CameraIdentifier.Factory.create(id)))
    override fun onCameraIdsUpdated(cameraIds: List<String>) {}

    /**
     * No concurrent cameras here: listeners and camera updates are ignored.
     */
    private val coordinator = object : CameraCoordinator {
        private var mode = CameraCoordinator.CAMERA_OPERATING_MODE_UNSPECIFIED
        override fun getConcurrentCameraSelectors() = emptyList<List<CameraSelector>>()
        override fun getActiveConcurrentCameraInfos() = emptyList<CameraInfo>()
        override fun setActiveConcurrentCameraInfos(infos: List<CameraInfo>) {}
        override fun getPairedConcurrentCameraId(cameraId: String): String? = null
        override fun getCameraOperatingMode() = mode
        override fun setCameraOperatingMode(mode: Int) { this.mode = mode }
        override fun addListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun removeListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun onCamerasUpdated(cameraIds: List<String>) {}
        override fun shutdown() {}
    }

    override fun getCameraCoordinator(): CameraCoordinator = coordinator
}

/** Gives each use case the first size it asks for, or the camera's one size. */
class FakeSurfaceManager : CameraDeviceSurfaceManager {
    /**
     * Every format maps to a PREVIEW-sized config whatever size is asked, and no request is
     * checked against supported stream combinations as a device's surface manager does.
     */
    override fun transformSurfaceConfig(mode: Int, cameraId: String, imageFormat: Int, size: Size, streamUseCase: StreamUseCase) =
        SurfaceConfig.create(SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.PREVIEW)

    override fun getSuggestedStreamSpecs(
        mode: Int, cameraId: String, attached: List<AttachedSurfaceInfo>,
        sizes: Map<UseCaseConfig<*>, List<Size>>, stabilization: VideoStabilization,
        isPreviewStabilizationOn: Boolean, hasVideoCapture: Boolean, isFeatureComboInvocation: Boolean,
    ) = SurfaceStreamSpecQueryResult(
        sizes.mapValues { (_, list) -> StreamSpec.builder(list.firstOrNull() ?: FakeCamera.SIZE).build() },
        attached.associateWith { StreamSpec.builder(it.size).build() }, 30)

    override fun onCamerasUpdated(cameraIds: List<String>) {}
}

/** The defaults every use case config is merged with: empty session and capture configs. */
class FakeUseCaseConfigFactory : UseCaseConfigFactory {
    /**
     * Ignores captureType and captureMode, so every use case gets the same defaults, and its
     * unpackers copy nothing into the session or capture config.
     */
    override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config {
        val bundle = MutableOptionsBundle.create()
        bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig())
        bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig())
        bundle.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
        bundle.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
        return OptionsBundle.from(bundle)
    }
}
