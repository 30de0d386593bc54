/*
 * Handles touches on the camera preview. Every event first goes to a scale gesture detector, and a
 * lifted touch outside a scale gesture starts focus and metering at the touched point on the bound
 * camera.
 */
package app.camera.controls

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.camera.core.FocusMeteringAction
import app.gesture.ScaleGestureListener
import app.holder.CameraHolder

class TapToFocusListener(context: Context, val cameraHolder: CameraHolder) : View.OnTouchListener {

    private val scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(1, this))

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // The detector sees each event before the check below, so isInProgress reflects the
        // current gesture when the tap test runs.
        scaleDetector.onTouchEvent(motionEvent)
        if (!scaleDetector.isInProgress && motionEvent.action == MotionEvent.ACTION_UP) {
            view.performClick()
            val mirrorFragment = cameraHolder.owner as MirrorFragment
            val cameraBinding = mirrorFragment.binding
            val meteringPointFactory = cameraBinding.previewView.meteringPointFactory
            val x = motionEvent.x
            val y = motionEvent.y
            // The preview's factory maps the touch's view coordinates into a point the camera can
            // focus and meter on.
            val meteringPoint = meteringPointFactory.createPoint(x, y)
            val action = FocusMeteringAction.Builder(meteringPoint)
            val finalAction = action.build()
            val camera = mirrorFragment.camera
            // Nothing happens while no camera is bound, because camera is then null.
            camera?.cameraControl?.startFocusAndMetering(finalAction)
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true
    }
}
