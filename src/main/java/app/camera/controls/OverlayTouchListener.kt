package app.camera.controls

import android.view.MotionEvent
import android.view.View

/** Keeps touches on the permission overlay from reaching the preview and controls beneath it. */
class OverlayTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) view.performClick()
        return true
    }
}
