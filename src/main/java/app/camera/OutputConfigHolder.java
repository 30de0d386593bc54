/*
 * Holds an OutputConfigWrapper, and equality and hashing follow it. The surface constructor builds
 * a platform OutputConfiguration and wraps it according to API level. On API 33 (TIRAMISU) and
 * later, OutputConfigV33 holds it directly. On older versions it first goes into an
 * OutputConfigState, which is what the base wrapper's unwrapConfig expects.
 */
package app.camera;

import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

public final class OutputConfigHolder {
    public final OutputConfigWrapper config;

    public OutputConfigHolder(OutputConfigWrapper config) {
        this.config = config;
    }

    public OutputConfigHolder(int surfaceGroupId, Surface surface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.config = new OutputConfigV33(new OutputConfiguration(surfaceGroupId, surface));
        } else {
            this.config = new OutputConfigWrapper(new OutputConfigState(new OutputConfiguration(surfaceGroupId, surface)));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputConfigHolder)) {
            return false;
        }
        return this.config.equals(((OutputConfigHolder) obj).config);
    }

    @Override
    public final int hashCode() {
        return this.config.hashCode();
    }
}
