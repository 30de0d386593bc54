package app.camera;

import android.hardware.camera2.params.DynamicRangeProfiles;
import android.hardware.camera2.params.OutputConfiguration;

import java.util.Objects;

/**
 * Below API 33: the platform OutputConfiguration with the dynamic range profile recorded for it,
 * since the platform configuration cannot hold one there.
 */
public final class OutputConfigState {
    public final OutputConfiguration configuration;
    public long dynamicRangeProfile = DynamicRangeProfiles.STANDARD;

    public OutputConfigState(OutputConfiguration outputConfiguration) {
        this.configuration = outputConfiguration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputConfigState)) {
            return false;
        }
        OutputConfigState other = (OutputConfigState) obj;
        return this.dynamicRangeProfile == other.dynamicRangeProfile && Objects.equals(this.configuration, other.configuration);
    }

    @Override
    public final int hashCode() {
        return this.configuration.hashCode() ^ Long.hashCode(this.dynamicRangeProfile);
    }
}
