/*
 * Applies observed view-model values to MirrorFragment's views, with the kind choosing what the
 * input means and whether it is cast to Boolean or Float. The kinds cover the bars' auto-hide
 * timer, zoom slider sync, visibility for exposure and freeze, locking the flip button, the flash
 * overlay, the focus indicator and the frozen preview image. An input of the wrong type for the
 * kind throws ClassCastException.
 */
package app.camera.controls

import android.graphics.Bitmap
import android.view.View

class SettingsObserver(private val fragment: MirrorFragment, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val controlsVisible = input as Boolean
                val hideTask = fragment.hideControlsTask
                // Any pending hide is cancelled and both bars are made fully opaque. A new hide is
                // queued for 10 seconds only when the input is false, so true keeps the bars
                // shown.
                fragment.binding.root.removeCallbacks(hideTask)
                fragment.binding.bottomBar.alpha = 1f
                fragment.binding.topBar.alpha = 1f
                if (!controlsVisible) {
                    fragment.binding.root.postDelayed(hideTask, 10000L)
                }
            }
            1 -> {
                val zoom = input as Float
                val slider = fragment.binding.zoomSlider
                // The zoom is copied only if it lies within both the slider's bounds and
                // zoomMin..zoomMax. Otherwise, or while either limit is null, the slider resets to
                // 1; for example, zoom 8 with zoomMax 5 gives 1.
                if (zoom >= slider.valueFrom && zoom <= slider.valueTo && fragment.viewModel.zoomMin.value != null && fragment.viewModel.zoomMax.value != null) {
                    if (zoom >= fragment.viewModel.zoomMin.value!!) {
                        if (zoom <= fragment.viewModel.zoomMax.value!!) {
                            slider.value = zoom
                        } else {
                            slider.value = 1f
                        }
                    } else {
                        slider.value = 1f
                    }
                } else {
                    slider.value = 1f
                }
            }
            2 -> {
                val exposureUpdating = input as Boolean
                val visibility = if (exposureUpdating) View.GONE else View.VISIBLE
                fragment.binding.zoomSlider.visibility = visibility
                fragment.binding.zoomLabel.visibility = visibility
            }
            3 -> {
                val controlsVisible = input as Boolean
                val controlsVis = if (controlsVisible) {
                    // Controls show only when the input is true and freeze is off. freezeEnabled
                    // must be non-null here, or !! throws.
                    if (fragment.viewModel.freezeEnabled.value!!) View.GONE else View.VISIBLE
                } else {
                    View.GONE
                }
                fragment.binding.upperControls.visibility = controlsVis
                fragment.binding.lowerControls.visibility = controlsVis
            }
            4 -> {
                val frozenState = input as Boolean
                val visibility = if (frozenState) View.GONE else View.VISIBLE
                fragment.binding.upperControls.visibility = visibility
                fragment.binding.lowerControls.visibility = visibility
            }
            5 -> {
                val flashOn = input as Boolean
                fragment.binding.flipButton.visibility = if (flashOn) View.INVISIBLE else View.VISIBLE
                fragment.binding.flipButton.isEnabled = flashOn.not()
                fragment.markFeatureUsed()
            }
            6 -> {
                val flashlightOn = input as Boolean
                fragment.binding.flashOverlay.visibility = if (flashlightOn) View.VISIBLE else View.GONE
            }
            7 -> {
                val focused = input as Boolean
                fragment.binding.focusIndicator.visibility = if (focused) View.VISIBLE else View.GONE
            }
            else -> {
                val frozen = input as Boolean
                // When frozen, a fresh preview frame replaces the stored bitmap if one is
                // available, and otherwise the last stored bitmap is shown. When unfrozen, null
                // clears the image.
                var bitmap: Bitmap? = null
                if (frozen) {
                    val previewBitmap = fragment.binding.previewView.bitmap
                    if (previewBitmap != null) {
                        fragment.previewBitmap = previewBitmap
                    }
                    bitmap = fragment.previewBitmap
                }
                fragment.binding.frozenImage.setImageBitmap(bitmap)
            }
        }
        return Unit
    }
}
