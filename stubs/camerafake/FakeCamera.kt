// Stands in for the camera device: one camera, front unless a run sets lensFacing, that CameraX
// opens through FakeCamera.config.
// Its control keeps zoom, torch, exposure and focus requests and answers them in its CameraInfo.
package camerafake

import android.graphics.ImageFormat
import android.graphics.Rect
import android.util.Range
import android.util.Rational
import android.util.Size
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.DynamicRange
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** A camera facing [lensFacing] with zoom 1..[MAX_ZOOM], exposure index -4..4 and a torch. */
class FakeCamera(private val id: String) : CameraInternal {
    private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
    val attached = mutableListOf<UseCase>()
    val control = Control()
    val info = Info()

    /**
     * open and close only post the new state; no device or capture session is opened, unlike a
     * CameraX camera.
     */
    override fun open() = state.postValue(CameraInternal.State.OPEN)
    override fun close() = state.postValue(CameraInternal.State.CLOSED)
    override fun release(): ListenableFuture<Void> = Futures.immediateFuture(null)
    override fun getCameraState() = state
    override fun attachUseCases(useCases: Collection<UseCase>) { attached.addAll(useCases) }
    override fun detachUseCases(useCases: Collection<UseCase>) { attached.removeAll(useCases) }
    override fun getCameraControlInternal(): CameraControlInternal = control
    override fun getCameraInfoInternal(): CameraInfoInternal = info
    /**
     * Use case activity is ignored, so an attached use case is never sent frames.
     */
    override fun onUseCaseActive(useCase: UseCase) {}
    override fun onUseCaseInactive(useCase: UseCase) {}
    override fun onUseCaseUpdated(useCase: UseCase) {}
    override fun onUseCaseReset(useCase: UseCase) {}

    data class Zoom(private val ratio: Float) : ZoomState {
        override fun getZoomRatio() = ratio
        override fun getMinZoomRatio() = 1f
        override fun getMaxZoomRatio() = MAX_ZOOM
        /**
         * Linear zoom is linear in the ratio here (ratio 4.5 gives 3.5 / 7 = 0.5), unlike CameraX,
         * which spaces it by the inverse of the ratio; setLinearZoom below maps it back the same
         * linear way.
         */
        override fun getLinearZoom() = (ratio - 1f) / (MAX_ZOOM - 1f)
    }

    inner class Control : CameraControlInternal {
        var exposureIndex = 0
        var focusAction: FocusMeteringAction? = null
        private var flashMode = 0

        override fun enableTorch(torch: Boolean): ListenableFuture<Void> {
            info.torch.value = if (torch) TorchState.ON else TorchState.OFF
            return Futures.immediateFuture(null)
        }

        /**
         * Records the action and reports success at once; no focus scan runs, unlike a real
         * camera, whose result may be unsuccessful.
         */
        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> {
            focusAction = action
            return Futures.immediateFuture(FocusMeteringResult.create(true))
        }

        override fun cancelFocusAndMetering(): ListenableFuture<Void> {
            focusAction = null
            return Futures.immediateFuture(null)
        }

        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> {
            if (ratio < 1f || ratio > MAX_ZOOM) return Futures.immediateFailedFuture(IllegalArgumentException("zoom $ratio"))
            info.zoom.value = Zoom(ratio)
            return Futures.immediateFuture(null)
        }

        override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> {
            if (linearZoom < 0f || linearZoom > 1f) return Futures.immediateFailedFuture(IllegalArgumentException("linear zoom $linearZoom"))
            return setZoomRatio(1f + linearZoom * (MAX_ZOOM - 1f))
        }

        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> {
            if (!EXPOSURE_RANGE.contains(value)) return Futures.immediateFailedFuture(IllegalArgumentException("exposure $value"))
            exposureIndex = value
            return Futures.immediateFuture(value)
        }

        override fun getFlashMode() = flashMode
        override fun setFlashMode(mode: Int) { flashMode = mode }
        override fun addZslConfig(builder: SessionConfig.Builder) {}
        override fun clearZslConfig() {}
        override fun setZslDisabledByUserCaseConfig(disabled: Boolean) {}
        override fun isZslDisabledByByUserCaseConfig() = true
        /**
         * Still capture always fails in this stub.
         */
        override fun submitStillCaptureRequests(configs: List<CaptureConfig>, mode: Int, flashType: Int): ListenableFuture<List<Void>> =
            Futures.immediateFailedFuture(UnsupportedOperationException("no still capture"))
        override fun getSessionConfig(): SessionConfig = SessionConfig.defaultEmptySessionConfig()
        override fun addInteropConfig(config: Config) {}
        override fun clearInteropConfig() {}
        override fun getInteropConfig(): Config = OptionsBundle.emptyBundle()
    }

    inner class Info : CameraInfoInternal {
        val zoom = MutableLiveData<ZoomState>(Zoom(1f))
        val torch = MutableLiveData(TorchState.OFF)
        private val cameraState = MutableLiveData(CameraState.create(CameraState.Type.CLOSED))

        override fun getCameraId() = id
        override fun getLensFacing() = FakeCamera.lensFacing
        override fun getCameraSelector(): CameraSelector =
            CameraSelector.Builder().requireLensFacing(FakeCamera.lensFacing).build()
        /**
         * Fixed at 270 whatever relativeRotation asks, unlike CameraX, which works it out against
         * the given rotation.
         */
        override fun getSensorRotationDegrees() = 270
        override fun getSensorRotationDegrees(relativeRotation: Int) = 270
        override fun hasFlashUnit() = true
        override fun getTorchState() = torch
        override fun getZoomState() = zoom
        override fun getExposureState(): ExposureState = object : ExposureState {
            override fun getExposureCompensationIndex() = control.exposureIndex
            override fun getExposureCompensationRange() = EXPOSURE_RANGE
            override fun getExposureCompensationStep() = Rational(1, 2)
            override fun isExposureCompensationSupported() = true
        }
        override fun getCameraState() = cameraState
        override fun getImplementationType() = CameraInfo.IMPLEMENTATION_TYPE_FAKE
        /**
         * Gives the Info itself, not the camera2 CameraCharacteristics a camera2-based CameraX
         * camera gives.
         */
        override fun getCameraCharacteristics(): Any = this
        override fun getPhysicalCameraCharacteristics(physicalCameraId: String): Any? = null
        /**
         * Session capture callbacks are dropped and never called.
         */
        override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) {}
        override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) {}
        override fun getCameraQuirks() = Quirks(emptyList())
        override fun getEncoderProfilesProvider(): EncoderProfilesProvider = EncoderProfilesProvider.EMPTY
        override fun getTimebase() = Timebase.UPTIME
        override fun getSupportedOutputFormats() = setOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888, ImageFormat.JPEG)
        override fun getSupportedResolutions(format: Int) = listOf(SIZE)
        override fun getSupportedHighResolutions(format: Int) = emptyList<Size>()
        override fun getSupportedDynamicRanges() = setOf(DynamicRange.SDR)
        override fun isHighSpeedSupported() = false
        override fun getSupportedHighSpeedFrameRateRanges() = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedFrameRateRangesFor(size: Size) = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedResolutions() = emptyList<Size>()
        override fun getSupportedHighSpeedResolutionsFor(range: Range<Int>) = emptyList<Size>()
        override fun getSensorRect() = Rect(0, 0, SIZE.width, SIZE.height)
        override fun isPreviewStabilizationSupported() = false
        override fun isVideoStabilizationSupported() = false
    }

    companion object {
        const val MAX_ZOOM = 8f
        val EXPOSURE_RANGE = Range(-4, 4)
        val SIZE = Size(640, 480)

        /** The camera of the latest CameraX start, for a run to look at what reached it. */
        @JvmStatic
        var current: FakeCamera? = null

        /** The side the camera faces: a run sets it to back for a device without a front camera. */
        @JvmStatic
        var lensFacing = CameraSelector.LENS_FACING_FRONT

        /** The CameraX configuration that opens this camera. */
        @JvmStatic
        fun config(): CameraXConfig = CameraXConfig.Builder()
            .setCameraFactoryProvider { _, _, _, _, _, _ -> FakeCameraFactory(FakeCamera("1").also { current = it }) }
            .setDeviceSurfaceManagerProvider { _, _, _ -> FakeSurfaceManager() }
            .setUseCaseConfigFactoryProvider { FakeUseCaseConfigFactory() }
            .build()
    }
}
