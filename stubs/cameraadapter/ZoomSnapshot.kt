// Stand-in for the camera library's immutable zoom state: a copy of the ratios at one moment.
package cameraadapter

import camera.ZoomInfo

class ZoomSnapshot(private val ratio: Float, private val maxRatio: Float, private val minRatio: Float) : ZoomInfo {
    override fun zoomRatio() = ratio

    override fun maxZoomRatio() = maxRatio

    override fun minZoomRatio() = minRatio

    companion object {
        @JvmStatic
        fun of(state: ZoomInfo) = ZoomSnapshot(state.zoomRatio(), state.maxZoomRatio(), state.minZoomRatio())
    }
}
