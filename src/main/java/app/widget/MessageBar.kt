package app.widget

import android.view.View
import app.R
import com.google.android.material.snackbar.Snackbar

/** A short error message along the bottom of the screen that holds the view. */
class MessageBar private constructor(private val snackbar: Snackbar) {
    fun show() = snackbar.show()

    companion object {
        @JvmStatic
        fun make(view: View) = MessageBar(Snackbar.make(view, R.string.error_message, Snackbar.LENGTH_SHORT))
    }
}
