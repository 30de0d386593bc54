/*
 * Logs an analytics event naming the slider that was used: kind 0 logs the zoom event, any other
 * kind the exposure event.
 */
package app.camera.controls

import app.analytics.Analytics
import com.google.android.material.slider.Slider

class SliderListener(private val kind: Int) {

    fun logSliderEvent(slider: Slider) {
        when (kind) {
            0 -> Analytics.logEvent("SLIDER_ZOOM", null)
            else -> Analytics.logEvent("SLIDER_EXPOSURE", null)
        }
    }

    fun onSliderTouched(slider: Slider) = Unit
}
