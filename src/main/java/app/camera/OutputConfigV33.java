/*
 * Wrapper used on API 33 and later, where platformConfig is the platform OutputConfiguration
 * itself rather than an OutputConfigState. unwrapConfig returns it directly, and the dynamic range
 * profile and stream use case are written straight to the platform object.
 */
package app.camera;

import android.hardware.camera2.params.OutputConfiguration;

import app.checks.Checks;

public final class OutputConfigV33 extends OutputConfigWrapper {
    public OutputConfigV33(Object outputConfiguration) {
        super(outputConfiguration);
    }

    @Override // app.camera.OutputConfigWrapper
    public final Object unwrapConfig() {
        Object platformConfig = this.platformConfig;
        // Fails through Checks.requireState if this wrapper was built around anything other than
        // an OutputConfiguration.
        Checks.requireState(platformConfig instanceof OutputConfiguration);
        return platformConfig;
    }

    @Override // app.camera.OutputConfigWrapper
    public final void setDynamicRangeProfile(long profile) {
        ((OutputConfiguration) unwrapConfig()).setDynamicRangeProfile(profile);
    }

    @Override // app.camera.OutputConfigWrapper
    public final void setStreamUseCase(long streamUseCase) {
        // A value of -1 is skipped, which leaves the platform configuration's stream use case
        // untouched.
        if (streamUseCase == -1) {
            return;
        }
        ((OutputConfiguration) unwrapConfig()).setStreamUseCase(streamUseCase);
    }
}
