package app.camera.controls

import app.analytics.Analytics
import android.view.WindowManager
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.google.android.material.internal.MaterialCheckable

/**
 * owner must be a MirrorFragment for kinds 0 and 1 and a Chip otherwise, or the cast throws.
 */
class ToggleListener(private val kind: Int, private val owner: Any) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checkedState: Boolean) {
        when (kind) {
            0 -> {
                if (checkedState) Analytics.logEvent("ENABLE_FREEZE", null)
                (owner as MirrorFragment).viewModel.freezeEnabled.value = checkedState
                owner.markFeatureUsed()
            }
            1 -> {
                if (checkedState) Analytics.logEvent("ENABLE_FLASHLIGHT", null)
                val fragment = owner as MirrorFragment
                fragment.viewModel.flashEnabled.value = checkedState
                val window = fragment.requireActivity().window
                val lp = window.attributes
                // Turning it on sets full window brightness, and turning it off gives the system's
                // brightness setting back.
                lp.screenBrightness = if (checkedState) 1.0f else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                // The change to the attributes takes effect only when they are passed back with
                // setAttributes.
                window.setAttributes(lp)
            }
            else -> {
                // material keeps the chip's own listener in a private field, so it is read by reflection
                (Chip::class.java.getDeclaredField("onCheckedChangeListenerInternal").apply { isAccessible = true }
                    .get(owner as Chip) as MaterialCheckable.OnCheckedChangeListener<Chip>?)?.onCheckedChanged(owner, checkedState)
            }
        }
    }

}
