/*
 * Writes a slider's new value into the view model. Kind 0 sets exposureValue; any other kind sets
 * zoomValue and marks the feature as used.
 */
package app.camera.controls

import com.google.android.material.slider.Slider

class SliderChangeListener(private val fragment: MirrorFragment, private val kind: Int) {
    // (Slider, Float)
    fun invoke(slider: Any?, value: Float) {
        slider as Slider
        if (kind == 0) {
            fragment.viewModel.exposureValue.value = value
        } else {
            fragment.viewModel.zoomValue.value = value
            fragment.markFeatureUsed()
        }
    }

}
