/*
 * Base output-configuration wrapper for versions below API 33, where platformConfig is an
 * OutputConfigState that holds the platform OutputConfiguration. All surface operations go through
 * the overridable unwrapConfig, so they also work for OutputConfigV33. Here the dynamic range
 * profile is only recorded on the state object, and setStreamUseCase does nothing. Equality and
 * hash follow platformConfig.
 */
package app.camera;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import java.util.Objects;

import app.checks.Checks;

public class OutputConfigWrapper {
    public final Object platformConfig;

    public OutputConfigWrapper(Object platformConfig) {
        this.platformConfig = platformConfig;
    }

    public final void addSurface(Surface surface) {
        ((OutputConfiguration) unwrapConfig()).addSurface(surface);
    }

    public final void enableSurfaceSharing() {
        ((OutputConfiguration) unwrapConfig()).enableSurfaceSharing();
    }

    public Object unwrapConfig() {
        Object platformConfig = this.platformConfig;
        // Requires an OutputConfigState, so a subclass that stores a different type has to
        // override this method.
        Checks.requireState(platformConfig instanceof OutputConfigState);
        return ((OutputConfigState) platformConfig).configuration;
    }

    public final Surface getSurface() {
        return ((OutputConfiguration) unwrapConfig()).getSurface();
    }

    /**
     * Records the profile on the OutputConfigState rather than on the platform object; a
     * platformConfig of any other type fails the cast.
     */
    public void setDynamicRangeProfile(long profile) {
        ((OutputConfigState) this.platformConfig).dynamicRangeProfile = profile;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputConfigWrapper)) {
            return false;
        }
        return Objects.equals(this.platformConfig, ((OutputConfigWrapper) obj).platformConfig);
    }

    public final void setPhysicalCameraId(String physicalCameraId) {
        ((OutputConfiguration) unwrapConfig()).setPhysicalCameraId(physicalCameraId);
    }

    /**
     * Does nothing in the base class; of the wrappers shown, only OutputConfigV33 applies a stream
     * use case.
     */
    public void setStreamUseCase(long streamUseCase) {
    }

    @Override
    public final int hashCode() {
        return this.platformConfig.hashCode();
    }
}
