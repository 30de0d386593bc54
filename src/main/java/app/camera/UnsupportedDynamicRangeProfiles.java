/*
 * Fallback DynamicRangeProfilesSource that supports only DynamicRangeValue.STANDARD. It has no
 * platform object to unwrap, and STANDARD is both its only supported range and its only request
 * constraint.
 */
package app.camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.Set;

import app.checks.Checks;
import app.range.DynamicRangeValue;

public final class UnsupportedDynamicRangeProfiles implements DynamicRangeProfilesSource {
    public static final app.logging.Logger fallbackHolder = new app.logging.Logger(23, new UnsupportedDynamicRangeProfiles());
    public static final Set DEFAULT_RANGES = Collections.singleton(DynamicRangeValue.STANDARD);

    @Override
    public final DynamicRangeProfiles unwrap() {
        return null;
    }

    @Override
    public final Set getRequestConstraints(DynamicRangeValue dynamicRange) {
        // Any range other than STANDARD, null included, is rejected through Checks.require.
        Checks.require("DynamicRange is not supported: " + dynamicRange, DynamicRangeValue.STANDARD.equals(dynamicRange));
        return DEFAULT_RANGES;
    }

    @Override
    public final Set getSupportedRanges() {
        return DEFAULT_RANGES;
    }
}
