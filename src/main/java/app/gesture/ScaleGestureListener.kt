package app.gesture

import android.view.ScaleGestureDetector
import app.camera.controls.MirrorFragment
import app.camera.controls.TapToFocusListener

/**
 * Pinch zoom for listener (kind 1: a TapToFocusListener): each scale step multiplies the camera's
 * zoom ratio by the scale factor, kept inside the camera's zoom range.
 */
class ScaleGestureListener(private val kind: Int, private val listener: Any) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val fragment = (listener as TapToFocusListener).cameraHolder.owner as MirrorFragment
        val camera = fragment.camera ?: return true
        val zoom = camera.cameraInfo.zoomState.value ?: return true
        camera.cameraControl.setZoomRatio(
            (zoom.zoomRatio * detector.scaleFactor).coerceIn(zoom.minZoomRatio, zoom.maxZoomRatio))
        return true
    }
}
