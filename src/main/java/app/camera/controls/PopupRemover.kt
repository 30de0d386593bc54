/*
 * Takes a popup off the fragment's root view. Kind 0, the default of the two-argument constructor,
 * waits one second, fades the view out and then runs kind 2 to remove it. Kind 1 removes it at
 * once.
 */
package app.camera.controls

import android.view.View
import android.view.ViewGroup

class PopupRemover(private val fragment: MirrorFragment, private val view: View, private val kind: Int) : Runnable {
    constructor(popupView: View, fragment: MirrorFragment) : this(fragment, popupView, 0)

    override fun run() {
        when (kind) {
            0 -> {
                view.animate().alpha(0f)
                    .setStartDelay(1000L)
                    .withEndAction(PopupRemover(fragment, view, 2))
                    .start()
            }
            1 -> {
                (fragment.requireView() as ViewGroup).removeView(view)
            }
            else -> {
                // The fade can end after the fragment's view is gone, when requireView would
                // throw.
                if (fragment.view != null) (fragment.requireView() as ViewGroup).removeView(
                    view
                )
            }
        }
    }
}
