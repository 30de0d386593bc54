package app.onboarding

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import app.R

/**
 * Starts the reveal: the container fades in and out without end, pausing on each repeat.
 */
class RevealRunnable(private val fragment: AnimatedIntroFragment) : Runnable {

    override fun run() {
        val container = fragment.view?.findViewById<View>(R.id.revealContainer) ?: return
        fragment.animator = ObjectAnimator.ofFloat(container, View.ALPHA, 0.0f, 1.0f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addListener(PauseOnRepeatListener(fragment))
            start()
        }
    }
}
