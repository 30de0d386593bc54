package app.onboarding

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Delayed Resume Coroutines.
 *
 * Resume the animator after it's been paused.
 */
class DelayedResumeCoroutine(private val fragment: AnimatedIntroFragment) {

    /**
     * Run the coroutine.
     */
    suspend fun run() {
        // This delay is cancellable. The resume is then posted to the main thread and skipped once
        // the fragment's lifecycle is destroyed.
        delay(1000)
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            ResumeAnimatorCoroutine(fragment).run()
        }
    }
}
