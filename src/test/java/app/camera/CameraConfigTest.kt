/*
 * Tests the camera wrappers around platform configuration objects. These are InputConfigHolder
 * equality, OutputConfigHolder settings reaching the platform OutputConfiguration, and
 * SessionConfigHolder building a SessionConfiguration. It also covers the below-33 path, which
 * only records the dynamic range profile, and the conversion of DynamicRangeProfiles into
 * DynamicRangeValue sets. holder builds one output config with two surfaces, physical camera id
 * "2", HLG10 and stream use case -1, and the tests read these back through different paths.
 */
package app.camera

import android.os.Build
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM
import android.hardware.camera2.params.DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF
import android.hardware.camera2.params.DynamicRangeProfiles
import android.hardware.camera2.params.DynamicRangeProfiles.HLG10
import android.hardware.camera2.params.DynamicRangeProfiles.STANDARD
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration
import android.view.Surface
import app.capture.SessionStateCallback
import app.range.DynamicRangeValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CameraConfigTest {
    /**
     * Each call makes a new 640x480 surface, so no two holders share one.
     */
    private fun surface() = Surface(SurfaceTexture(0).apply { setDefaultBufferSize(640, 480) })

    private fun holder(): OutputConfigHolder = OutputConfigHolder(0, surface()).apply {
        config.enableSurfaceSharing()
        config.addSurface(surface())
        config.setPhysicalCameraId("2")
        config.setDynamicRangeProfile(HLG10)
        // The next test expects this -1 to appear on the platform configuration as
        // SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT.
        config.setStreamUseCase(-1)
    }

    @Test
    fun inputHoldersCompareTheirConfigurations() {
        // wrap passes null through. On the running SDK a real configuration is wrapped in
        // InputConfigurationV31. Two wraps with equal size and format compare and hash equal,
        // while a different size does not.
        assertNull(InputConfigHolder.wrap(null))
        val a = InputConfigHolder.wrap(InputConfiguration(640, 480, ImageFormat.YUV_420_888))
        assertTrue(a.configuration is InputConfigurationV31)
        assertEquals(a, InputConfigHolder.wrap(InputConfiguration(640, 480, ImageFormat.YUV_420_888)))
        assertEquals(a.hashCode(), InputConfigHolder.wrap(InputConfiguration(640, 480, ImageFormat.YUV_420_888)).hashCode())
        assertNotEquals(a, InputConfigHolder.wrap(InputConfiguration(320, 240, ImageFormat.YUV_420_888)))
    }

    @Test
    fun outputWrapperAppliesSettingsAndSessionKeepsOrder() {
        val first = holder()
        val platform = first.config.unwrapConfig() as OutputConfiguration
        assertEquals(2, platform.surfaces.size)
        assertEquals("2", platform.physicalCameraId)
        assertEquals(HLG10, platform.dynamicRangeProfile)
        assertEquals(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT.toLong(), platform.streamUseCase)
        // A setter called after unwrapping still changes the same platform object, so unwrapConfig
        // returns the live configuration and not a snapshot.
        first.config.setStreamUseCase(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong())
        assertEquals(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong(), platform.streamUseCase)

        val second = OutputConfigHolder(1, surface())
        val callback = object : SessionStateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
        }
        // The holders are passed second then first, and the session keeps that list order
        // regardless of their ids 1 and 0. The session type is 0 and the state callback is passed
        // through unchanged.
        val session = SessionConfigHolder(arrayListOf(second, first), Runnable::run, callback).impl.sessionConfig
        assertEquals(0, session.sessionType)
        assertEquals(listOf(second.config.unwrapConfig(), platform), session.outputConfigurations)
        assertEquals(callback, session.stateCallback)
    }

    @Test
    fun belowApi33TheProfileIsOnlyRecorded() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            // Below 33 the platform config is an OutputConfigState that keeps the profile beside
            // the OutputConfiguration, and toPlatformConfigs still gives one entry per holder.
            val state = holder().config.platformConfig as OutputConfigState
            assertEquals(HLG10, state.dynamicRangeProfile)
            assertEquals(2, state.configuration.surfaces.size)
            assertEquals(1, SessionConfigHolder.toPlatformConfigs(listOf(OutputConfigHolder(0, surface()))).size)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun deviceProfilesGiveRangesAndConstraints() {
        // The array is read in threes: a profile, the profiles it may be combined with, and a
        // third value that is 0 in every row. The rows are HLG10 with STANDARD, Dolby Vision OEM
        // with OEM or REF, and Dolby Vision REF with REF. Both Dolby Vision profiles collapse into
        // DOLBY_VISION_10_BIT, STANDARD is always supported, and HDR10 is absent, so asking for it
        // throws.
        val device = CameraDynamicRangeProfiles(DynamicRangeProfiles(longArrayOf(
            HLG10, HLG10 or STANDARD, 0, DOLBY_VISION_10B_HDR_OEM, DOLBY_VISION_10B_HDR_OEM or DOLBY_VISION_10B_HDR_REF, 0,
            DOLBY_VISION_10B_HDR_REF, DOLBY_VISION_10B_HDR_REF, 0)))
        assertEquals(setOf(DynamicRangeValue.STANDARD, DynamicRangeValue.HLG_10_BIT, DynamicRangeValue.DOLBY_VISION_10_BIT),
            device.supportedRanges)
        assertEquals(setOf(DynamicRangeValue.STANDARD, DynamicRangeValue.HLG_10_BIT),
            device.getRequestConstraints(DynamicRangeValue.HLG_10_BIT))
        assertEquals(setOf(DynamicRangeValue.DOLBY_VISION_10_BIT), device.getRequestConstraints(DynamicRangeValue.DOLBY_VISION_10_BIT))
        assertThrows(IllegalArgumentException::class.java) { device.getRequestConstraints(DynamicRangeValue.HDR10_10_BIT) }

        // fallbackHolder's owner is the no-HDR set: it supports only STANDARD, STANDARD constrains
        // only to itself, and asking for any other range throws.
        val none = UnsupportedDynamicRangeProfiles.fallbackHolder.owner as UnsupportedDynamicRangeProfiles
        assertEquals(setOf(DynamicRangeValue.STANDARD), none.supportedRanges)
        assertEquals(setOf(DynamicRangeValue.STANDARD), none.getRequestConstraints(DynamicRangeValue.STANDARD))
        assertThrows(IllegalArgumentException::class.java) { none.getRequestConstraints(DynamicRangeValue.HLG_10_BIT) }
    }
}
