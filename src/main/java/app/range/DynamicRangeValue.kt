package app.range

/**
 * A dynamic range as an encoding and a bit depth: STANDARD, or one of the HDR ranges that the
 * platform's DynamicRangeProfiles constants stand for.
 */
data class DynamicRangeValue(val encoding: Encoding, val bitDepth: Int) {
    enum class Encoding { SDR, HLG, HDR10, HDR10_PLUS, DOLBY_VISION }

    companion object {
        @JvmField val STANDARD = DynamicRangeValue(Encoding.SDR, 8)
        @JvmField val HLG_10_BIT = DynamicRangeValue(Encoding.HLG, 10)
        @JvmField val HDR10_10_BIT = DynamicRangeValue(Encoding.HDR10, 10)
        @JvmField val HDR10_PLUS_10_BIT = DynamicRangeValue(Encoding.HDR10_PLUS, 10)
        @JvmField val DOLBY_VISION_10_BIT = DynamicRangeValue(Encoding.DOLBY_VISION, 10)
        @JvmField val DOLBY_VISION_8_BIT = DynamicRangeValue(Encoding.DOLBY_VISION, 8)
    }
}
