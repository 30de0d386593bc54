// Stand-in for the camera2 layer's zoom state: the ratio is set within min..max.
package camera2

import camera.ZoomInfo

class MutableZoomState(private val minRatio: Float, private val maxRatio: Float) : ZoomInfo {
    private var ratio = minRatio

    fun setRatio(value: Float) {
        require(value in minRatio..maxRatio) { "Requested zoom ratio $value is not within valid range [$minRatio, $maxRatio]" }
        ratio = value
    }

    override fun zoomRatio() = ratio

    override fun maxZoomRatio() = maxRatio

    override fun minZoomRatio() = minRatio
}
