package app.camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

import app.range.DynamicRangeValue;

/**
 * Maps platform dynamic range profile ids to DynamicRangeValue and back. Several Dolby Vision
 * profiles share one range, so going back picks among the device's own profiles.
 */
public final class DynamicRangeMapper {
    private DynamicRangeMapper() {
    }

    /** The range a profile id stands for, or null for an unknown id. */
    public static DynamicRangeValue toDynamicRange(long profile) {
        if (profile == DynamicRangeProfiles.STANDARD) {
            return DynamicRangeValue.STANDARD;
        } else if (profile == DynamicRangeProfiles.HLG10) {
            return DynamicRangeValue.HLG_10_BIT;
        } else if (profile == DynamicRangeProfiles.HDR10) {
            return DynamicRangeValue.HDR10_10_BIT;
        } else if (profile == DynamicRangeProfiles.HDR10_PLUS) {
            return DynamicRangeValue.HDR10_PLUS_10_BIT;
        } else if (profile == DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF
                || profile == DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF_PO
                || profile == DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM
                || profile == DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM_PO) {
            return DynamicRangeValue.DOLBY_VISION_10_BIT;
        } else if (profile == DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF
                || profile == DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF_PO
                || profile == DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM
                || profile == DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM_PO) {
            return DynamicRangeValue.DOLBY_VISION_8_BIT;
        }
        return null;
    }

    /**
     * The first of the device's supported profiles that stands for the range, or null when none
     * does.
     */
    public static Long toFirstSupportedProfile(DynamicRangeValue dynamicRange, DynamicRangeProfiles profiles) {
        for (Long profile : profiles.getSupportedProfiles()) {
            if (dynamicRange.equals(toDynamicRange(profile))) {
                return profile;
            }
        }
        return null;
    }
}
