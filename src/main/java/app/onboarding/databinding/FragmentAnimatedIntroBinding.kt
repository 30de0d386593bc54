/*
 * Inflates the animated intro layout, finds its five views once, and wires the purchase and skip
 * buttons to the view model assigned later; until viewModel is set, neither button has a listener.
 */
package app.onboarding.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import app.R
import app.onboarding.ClickHandler
import app.onboarding.IntroViewModel

/** View binding of R.layout.fragment_animated_intro; setting [viewModel] binds its two buttons. */
class FragmentAnimatedIntroBinding private constructor(val root: LinearLayout) {
    val revealContainer: FrameLayout = ViewCompat.requireViewById(root, R.id.revealContainer)
    val firstFadeView: View = ViewCompat.requireViewById(root, R.id.firstFadeView)
    val secondFadeView: TextView = ViewCompat.requireViewById(root, R.id.secondFadeView)
    val purchaseButton: Button = ViewCompat.requireViewById(root, R.id.purchaseButton)
    val skipButton: Button = ViewCompat.requireViewById(root, R.id.skipButton)

    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: IntroViewModel? = null
        set(value) {
            field = value
            // Each button gets a ClickHandler holding the view model and an action number, 0 for
            // purchase and 1 for skip; setting null passes null to setOnClickListener, which
            // removes both listeners.
            purchaseButton.setOnClickListener(value?.let { ClickHandler(it, 0) })
            skipButton.setOnClickListener(value?.let { ClickHandler(it, 1) })
        }

    companion object {
        /**
         * With attachToRoot false the caller places root; the cast expects a LinearLayout at the
         * layout's top.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null): FragmentAnimatedIntroBinding =
            FragmentAnimatedIntroBinding(inflater.inflate(R.layout.fragment_animated_intro, parent, false) as LinearLayout)
    }
}
