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
import app.R
import com.google.android.material.slider.Slider

/** View binding of R.layout.camera. */
class CameraBinding private constructor(val root: FrameLayout) {
    val rootView: FrameLayout = root
    val captureArea: FrameLayout = root.findViewById(R.id.captureArea)
    val previewView: PreviewView = root.findViewById(R.id.previewView)
    val frozenImage: ImageView = root.findViewById(R.id.frozenImage)
    val flashOverlay: View = root.findViewById(R.id.flashOverlay)
    val focusIndicator: View = root.findViewById(R.id.focusIndicator)
    val controlsLayout: LinearLayout = root.findViewById(R.id.controlsLayout)
    val topBar: LinearLayout = root.findViewById(R.id.topBar)
    val upperControls: LinearLayout = root.findViewById(R.id.upperControls)
    val flipButton: Button = root.findViewById(R.id.flipButton)
    val flashCheckBox: CheckBox = root.findViewById(R.id.flashCheckBox)
    val muteCheckBox: CheckBox = root.findViewById(R.id.muteCheckBox)
    val optionsButton: Button = root.findViewById(R.id.optionsButton)
    val settingsButton: Button = root.findViewById(R.id.settingsButton)
    val controlPanel: LinearLayout = root.findViewById(R.id.controlPanel)
    val zoomControl: LinearLayout = root.findViewById(R.id.zoomControl)
    val zoomLabel: TextView = root.findViewById(R.id.zoomLabel)
    val zoomSlider: Slider = root.findViewById(R.id.zoomSlider)
    val exposureControl: LinearLayout = root.findViewById(R.id.exposureControl)
    val exposureSlider: Slider = root.findViewById(R.id.exposureSlider)
    val bottomBar: LinearLayout = root.findViewById(R.id.bottomBar)
    val lowerControls: LinearLayout = root.findViewById(R.id.lowerControls)
    val unfoldButton: Button = root.findViewById(R.id.unfoldButton)
    val captureButton: Button = root.findViewById(R.id.captureButton)
    val saveButton: Button = root.findViewById(R.id.saveButton)
    val permissionOverlay: FrameLayout = root.findViewById(R.id.permissionOverlay)
    val permissionButton: Button = root.findViewById(R.id.permissionButton)
    val progressLayout: FrameLayout = root.findViewById(R.id.progressLayout)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null): CameraBinding =
            CameraBinding(inflater.inflate(R.layout.camera, parent, false) as FrameLayout)
    }
}
