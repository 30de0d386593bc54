package app.widget

import android.view.View
import app.R
import com.google.android.material.snackbar.Snackbar

/** A short notice shown at the bottom of the view's screen. */
class MessageBar private constructor(private val snackbar: Snackbar) {
    fun show() = snackbar.show()

    companion object {
        @JvmStatic
        fun make(view: View): MessageBar = MessageBar(Snackbar.make(view, R.string.error_message, Snackbar.LENGTH_LONG))
    }
}
