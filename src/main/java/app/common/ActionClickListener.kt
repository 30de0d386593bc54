package app.common

import android.view.View
import app.fragment.BaseFragment

/** A screen button: kind 4 closes the fragment (the credits back button). */
class ActionClickListener(private val kind: Int, private val fragment: BaseFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 4) fragment.close()
    }
}
