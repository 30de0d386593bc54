// Stand-in for the camera2 layer's zoom implementation: a zoom ratio becomes the crop region, the
// sensor area centered and shrunk by the ratio; the completer is then done.
package camera2

import android.graphics.Rect
import completion.ResultCompleter

class ZoomHandler(private val sensorRect: Rect) {
    var cropRegion = Rect(sensorRect)
        private set

    fun applyRatio(ratio: Float, completer: ResultCompleter) {
        val width = (sensorRect.width() / ratio).toInt()
        val height = (sensorRect.height() / ratio).toInt()
        val left = sensorRect.left + (sensorRect.width() - width) / 2
        val top = sensorRect.top + (sensorRect.height() - height) / 2
        cropRegion = Rect(left, top, left + width, top + height)
        completer.complete(null)
    }
}
