/*
 * Inflates the camera layout and looks up each of its views by id once, at construction, keeping
 * them in fields so the screen never searches the tree again.
 */
package app.camera.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.core.view.ViewCompat
import app.R
import com.google.android.material.slider.Slider

/** View binding of R.layout.camera. */
class CameraBinding private constructor(val root: FrameLayout) {
    /**
     * The same FrameLayout as root, kept under a second name.
     */
    val rootView: FrameLayout = root
    /**
     * The lookups run in declaration order while the constructor runs; requireViewById throws
     * IllegalArgumentException when an id is absent under root, so a layout without any of these
     * views fails at inflate time, not at first use.
     */
    val captureArea: FrameLayout = ViewCompat.requireViewById(root, R.id.captureArea)
    val previewView: PreviewView = ViewCompat.requireViewById(root, R.id.previewView)
    val frozenImage: ImageView = ViewCompat.requireViewById(root, R.id.frozenImage)
    val flashOverlay: View = ViewCompat.requireViewById(root, R.id.flashOverlay)
    val focusIndicator: View = ViewCompat.requireViewById(root, R.id.focusIndicator)
    val controlsLayout: LinearLayout = ViewCompat.requireViewById(root, R.id.controlsLayout)
    val topBar: LinearLayout = ViewCompat.requireViewById(root, R.id.topBar)
    val upperControls: LinearLayout = ViewCompat.requireViewById(root, R.id.upperControls)
    val flipButton: Button = ViewCompat.requireViewById(root, R.id.flipButton)
    val flashCheckBox: CheckBox = ViewCompat.requireViewById(root, R.id.flashCheckBox)
    val muteCheckBox: CheckBox = ViewCompat.requireViewById(root, R.id.muteCheckBox)
    val optionsButton: Button = ViewCompat.requireViewById(root, R.id.optionsButton)
    val settingsButton: Button = ViewCompat.requireViewById(root, R.id.settingsButton)
    /**
     * PreviewTouchListener finds this same id through the root view to show the panel again after
     * a tap.
     */
    val controlPanel: LinearLayout = ViewCompat.requireViewById(root, R.id.controlPanel)
    val zoomControl: LinearLayout = ViewCompat.requireViewById(root, R.id.zoomControl)
    val zoomLabel: TextView = ViewCompat.requireViewById(root, R.id.zoomLabel)
    val zoomSlider: Slider = ViewCompat.requireViewById(root, R.id.zoomSlider)
    val exposureControl: LinearLayout = ViewCompat.requireViewById(root, R.id.exposureControl)
    val exposureSlider: Slider = ViewCompat.requireViewById(root, R.id.exposureSlider)
    val bottomBar: LinearLayout = ViewCompat.requireViewById(root, R.id.bottomBar)
    val lowerControls: LinearLayout = ViewCompat.requireViewById(root, R.id.lowerControls)
    val unfoldButton: Button = ViewCompat.requireViewById(root, R.id.unfoldButton)
    val captureButton: Button = ViewCompat.requireViewById(root, R.id.captureButton)
    val saveButton: Button = ViewCompat.requireViewById(root, R.id.saveButton)
    val permissionOverlay: FrameLayout = ViewCompat.requireViewById(root, R.id.permissionOverlay)
    val permissionButton: Button = ViewCompat.requireViewById(root, R.id.permissionButton)
    val progressLayout: FrameLayout = ViewCompat.requireViewById(root, R.id.progressLayout)

    companion object {
        // Inflates with attachToRoot false, so parent only supplies layout params and the caller
        // adds root itself; the cast throws ClassCastException unless the layout's top view is a
        // FrameLayout.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null): CameraBinding =
            CameraBinding(inflater.inflate(R.layout.camera, parent, false) as FrameLayout)
    }
}
