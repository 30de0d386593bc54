// Stand-in for the camera library's zoom state: the current, largest and smallest zoom ratios.
package camera

interface ZoomInfo {
    fun zoomRatio(): Float

    fun maxZoomRatio(): Float

    fun minZoomRatio(): Float
}
