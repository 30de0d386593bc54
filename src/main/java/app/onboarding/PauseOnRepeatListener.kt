/*
 * On each repeat, pauses the fragment's animator and starts a Default-dispatcher coroutine.
 * DelayedResumeCoroutine waits one second, then resumes the animator on Main. The fragment's
 * animator must be set before a repeat fires, and the other callbacks do nothing.
 */
package app.onboarding

import android.animation.Animator
import androidx.lifecycle.lifecycleScope
import app.logging.LoggerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Pauses the animator on each repeat and resumes it one second later.
 */
class PauseOnRepeatListener(private val fragment: AnimatedIntroFragment) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
        LoggerHolder.logger.trace()
        fragment.animator!!.pause()
        fragment.lifecycleScope.launch(Dispatchers.Default) {
            DelayedResumeCoroutine(fragment).run()
        }
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

}
