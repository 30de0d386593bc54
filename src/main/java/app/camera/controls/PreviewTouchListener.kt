package app.camera.controls

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.R

/**
 * A tap on the preview brings the faded control panel back, then runs onTouch (which schedules
 * the next fade).
 */
class PreviewTouchListener(context: Context, private val onTouch: () -> Unit) : View.OnTouchListener {
    private var touched: View? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            touched?.rootView?.findViewById<View>(R.id.controlPanel)?.let {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f).start()
            }
            onTouch()
            return true
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        touched = view
        if (event.action == MotionEvent.ACTION_UP) view.performClick()
        // Claims the finger-down (the detector answers false to it), so the lift-off reaches this listener too.
        return detector.onTouchEvent(event) || event.action == MotionEvent.ACTION_DOWN
    }
}
