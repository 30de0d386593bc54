/*
 * Maps a fraction linearly into range and sets the result as the camera's exposure compensation
 * index, if a camera is bound. For range -12..12, an input of 0.75 gives 0.75*24-12 = 6.
 */
package app.camera.controls

import android.util.Range

class ExposureIndexListener(private val range: Range<Int>, private val fragment: MirrorFragment) :
    (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        val percent = input as Float
        fragment.camera?.cameraControl?.setExposureCompensationIndex(
            ((percent * (range.getUpper() - range.getLower()) + range.getLower())).toInt()
        )
        return Unit
    }
}
