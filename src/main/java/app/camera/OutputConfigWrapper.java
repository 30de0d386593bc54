package app.camera;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import java.util.Objects;

import app.checks.Checks;

/**
 * Wrapper for levels below API 33. platformConfig must be an OutputConfigState, which also carries
 * the dynamic range profile.
 */
public class OutputConfigWrapper {
    public final Object platformConfig;

    public OutputConfigWrapper(Object obj) {
        this.platformConfig = obj;
    }

    public final void addSurface2(Surface surface) {
        ((OutputConfiguration) unwrapConfig()).addSurface(surface);
    }

    public final void enableSurfaceSharing2() {
        ((OutputConfiguration) unwrapConfig()).enableSurfaceSharing();
    }

    /**
     * The state check fails unless platformConfig is an OutputConfigState. The platform
     * configuration inside it is returned.
     */
    public Object unwrapConfig() {
        Object obj = this.platformConfig;
        Checks.requireState(obj instanceof OutputConfigState);
        return ((OutputConfigState) obj).configuration;
    }

    public final Surface getSurface2() {
        return ((OutputConfiguration) unwrapConfig()).getSurface();
    }

    /**
     * Below API 33 the profile is only recorded on the state object and never reaches the platform
     * configuration.
     */
    public void setDynamicRangeProfile2(long j) {
        ((OutputConfigState) this.platformConfig).dynamicRangeProfile = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputConfigWrapper)) {
            return false;
        }
        return Objects.equals(this.platformConfig, ((OutputConfigWrapper) obj).platformConfig);
    }

    public final void setPhysicalCameraId2(String str) {
        ((OutputConfiguration) unwrapConfig()).setPhysicalCameraId(str);
    }

    /**
     * Does nothing here; only the API 33 subclass applies a stream use case.
     */
    public void setStreamUseCase2(long j) {
    }

    @Override
    public final int hashCode() {
        return this.platformConfig.hashCode();
    }
}
