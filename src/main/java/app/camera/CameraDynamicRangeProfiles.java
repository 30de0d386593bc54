/*
 * Adapts a platform DynamicRangeProfiles object to DynamicRangeProfilesSource, converting the
 * platform's long profile constants into DynamicRangeValue objects through DynamicRangeMapper.
 * getSupportedRanges converts the whole supported set. getRequestConstraints first resolves the
 * requested range to a supported profile, then converts that profile's capture-request
 * constraints. Both report an unmappable range or profile through Checks.
 */
package app.camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.checks.Checks;
import app.range.DynamicRangeValue;

public final class CameraDynamicRangeProfiles implements DynamicRangeProfilesSource {
    public final DynamicRangeProfiles mProfiles;

    public CameraDynamicRangeProfiles(Object dynamicRangeProfiles) {
        this.mProfiles = (DynamicRangeProfiles) dynamicRangeProfiles;
    }

    @Override
    public final DynamicRangeProfiles unwrap() {
        return this.mProfiles;
    }

    @Override
    public final Set getRequestConstraints(DynamicRangeValue dynamicRange) {
        Long firstSupportedProfile = DynamicRangeMapper.toFirstSupportedProfile(dynamicRange, this.mProfiles);
        // A null profile means DynamicRangeMapper found no supported profile for the range, so the
        // platform constraint lookup is never reached with null.
        Checks.require("DynamicRange is not supported: " + dynamicRange, firstSupportedProfile != null);
        return toDynamicRanges(this.mProfiles.getProfileCaptureRequestConstraints(firstSupportedProfile));
    }

    @Override
    public final Set getSupportedRanges() {
        return toDynamicRanges(this.mProfiles.getSupportedProfiles());
    }

    /**
     * Empty input returns the shared empty set without any mapping. Otherwise each profile
     * constant is mapped into a new HashSet and an unmodifiable view of it is returned. A profile
     * that DynamicRangeMapper cannot convert is reported through Checks.requireNonNull together
     * with its numeric value.
     */
    public static Set toDynamicRanges(Set profiles) {
        if (profiles.isEmpty()) {
            return Collections.emptySet();
        }
        HashSet dynamicRanges = new HashSet(profiles.size());
        for (Long profile : (Set<Long>) profiles) {
            long longValue = profile.longValue();
            DynamicRangeValue dynamicRange = DynamicRangeMapper.toDynamicRange(longValue);
            Checks.requireNonNull(dynamicRange, "Dynamic range profile cannot be converted to a DynamicRange object: " + longValue);
            dynamicRanges.add(dynamicRange);
        }
        return Collections.unmodifiableSet(dynamicRanges);
    }
}
