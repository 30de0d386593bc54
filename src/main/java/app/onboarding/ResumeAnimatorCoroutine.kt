package app.onboarding

/**
 * Resume Animator Coroutine.
 *
 * UI threaded since we touch the views and such.
 */
class ResumeAnimatorCoroutine(private val fragment: AnimatedIntroFragment) {

    fun run() {
        // Must run on the main thread. Throws if animator is null.
        fragment.animator!!.resume()
    }

}
