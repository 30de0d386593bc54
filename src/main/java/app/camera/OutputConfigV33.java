package app.camera;

import android.hardware.camera2.params.OutputConfiguration;

import app.checks.Checks;

/**
 * API 33 and above: platformConfig is the OutputConfiguration itself, with no state box around it.
 */
public final class OutputConfigV33 extends OutputConfigWrapper {
    public OutputConfigV33(Object outputConfiguration) {
        super(outputConfiguration);
    }

    @Override // app.camera.OutputConfigWrapper
    public final Object unwrapConfig() {
        Object objPlatformConfig = this.platformConfig;
        Checks.requireState(objPlatformConfig instanceof OutputConfiguration);
        return objPlatformConfig;
    }

    @Override // app.camera.OutputConfigWrapper
    public final void setDynamicRangeProfile2(long j) {
        ((OutputConfiguration) unwrapConfig()).setDynamicRangeProfile(j);
    }

    @Override // app.camera.OutputConfigWrapper
    public final void setStreamUseCase2(long j) {
        // A value of -1 is skipped and leaves the configuration's stream use case untouched.
        if (j == -1) {
            return;
        }
        ((OutputConfiguration) unwrapConfig()).setStreamUseCase(j);
    }
}
