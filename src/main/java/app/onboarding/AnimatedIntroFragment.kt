/*
 * Fragment that binds IntroViewModel to its layout and reacts to the view model's LiveData. New
 * purchase details cross-fade the second fade view to the new text, and a purchase or close
 * request navigates up. The public animator field is shared with PauseOnRepeatListener. The
 * fragment pauses and resumes that animator with its own lifecycle and cancels it when the view is
 * destroyed.
 */
package app.onboarding

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.onboarding.databinding.FragmentAnimatedIntroBinding

class AnimatedIntroFragment  : Fragment() {

    /**
     * Data Binding.
     */
    private lateinit var binding : FragmentAnimatedIntroBinding

    /**
     * The object animator.
     */
    var animator : ObjectAnimator? = null

    /**
     * Your ViewModel
     */
    private val viewModel : IntroViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the binding's root is returned unattached for the fragment
        // to add.
        binding = FragmentAnimatedIntroBinding.inflate(inflater)
        binding.run {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@AnimatedIntroFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed after cancel, so none of them can act on a view that no longer
        // exists.
        animator?.run {
            cancel()
            removeAllListeners()
        }
    }

    override fun onPause() {
        super.onPause()
        animator?.pause()
    }

    override fun onResume() {
        super.onResume()
        animator?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both fade views start invisible and are revealed only by the animations.
        binding.firstFadeView.alpha = 0.0f
        binding.secondFadeView.alpha = 0.0f
        viewModel.purchaseDetails.observe(viewLifecycleOwner, Observer {
            // Details already marked handled are skipped, so replaying the LiveData on view
            // recreation does not repeat the fade.
            if (it.wasHandled) return@Observer
            binding.secondFadeView.run {
                // The fade-out starts from the current alpha, so a fade still in progress carries
                // on instead of jumping, and it reaches 0 in 200 ms.
                ObjectAnimator.ofFloat(this, View.ALPHA, alpha, 0.0f).apply {
                    duration = 200
                    addListener(ActionAnimatorListener(this@AnimatedIntroFragment) {
                        text = it.text
                        ObjectAnimator.ofFloat(this@run, View.ALPHA, alpha, 1.0f).apply {
                            duration = 200
                            start()
                        }
                    })
                    start()
                }
            }
        })
        viewModel.purchaseRequested.observe(viewLifecycleOwner, Observer {
            if (it) findNavController().navigateUp()
        })
        viewModel.closeRequested.observe(viewLifecycleOwner, Observer {
            if (it) findNavController().navigateUp()
        })
        // RevealRunnable runs on the container's message queue 500 ms after the view is created.
        binding.revealContainer.postDelayed(RevealRunnable(this), 500)
    }

}
