package app.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs [action] of [fragment]'s view when the animation ends. */
class ActionAnimatorListener(private val fragment: AnimatedIntroFragment, private val action: () -> Unit) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        action()
    }
}
