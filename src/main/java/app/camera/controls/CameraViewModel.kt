/*
 * Keeps each control value of the mirror screen in its own MutableLiveData, so the values outlive
 * view rebuilds for as long as the ViewModel lives.
 */
package app.camera.controls

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The mirror screen's state. Each value starts set, so every observer runs once on start. */
class CameraViewModel : ViewModel() {
    val controlsEnabled = MutableLiveData(true)
    val saveButtonVisible = MutableLiveData(false)
    val previewState = MutableLiveData(true)
    val isBusy = MutableLiveData(false)
    /**
     * Exposure starts at 0 between -2 and 2, and exposureIndex at 0.5, the middle of a 0..1
     * fraction such as ExposureIndexListener takes.
     */
    val exposureMin = MutableLiveData(-2f)
    val exposureMax = MutableLiveData(2f)
    val exposureValue = MutableLiveData(0f)
    val exposureIndex = MutableLiveData(0.5f)
    val exposureSupported = MutableLiveData(false)
    val zoomVisible = MutableLiveData(true)
    val zoomMin = MutableLiveData(1f)
    val zoomMax = MutableLiveData(10f)
    val zoomValue = MutableLiveData(1f)
    val zoomRatio = MutableLiveData(1f)
    /**
     * Both ratio bounds start at 1, a one-point range, while the slider bounds zoomMin and zoomMax
     * start at 1 and 10.
     */
    val minZoomRatio = MutableLiveData(1f)
    val maxZoomRatio = MutableLiveData(1f)
    val freezeEnabled = MutableLiveData(false)
    val flashEnabled = MutableLiveData(false)
}
