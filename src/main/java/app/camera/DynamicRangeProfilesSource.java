package app.camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Set;

import app.range.DynamicRangeValue;

/**
 * The dynamic ranges a camera device supports, as DynamicRangeValue sets.
 */
public interface DynamicRangeProfilesSource {
    /** The platform profiles behind this source, or null when there are none. */
    DynamicRangeProfiles unwrap();

    /** The ranges that can be requested together with the given one. */
    Set getRequestConstraints(DynamicRangeValue dynamicRange);

    Set getSupportedRanges();
}
