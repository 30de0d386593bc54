// Stand-in for the camera view's SurfaceView preview and its surface callback: the callback keeps
// the pending surface request and the size of the holder's current surface, and provides the
// surface once its size matches the request's resolution.
package cameraparts

import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import camera.PreviewSurfaceRequest
import previewlisten.SurfaceListener

class SurfaceViewPreview(val surfaceView: SurfaceView) {
    val surfaceCallback = SurfaceCallback(this)

    init {
        surfaceView.holder.addCallback(surfaceCallback)
    }
}

class SurfaceCallback(val preview: SurfaceViewPreview) : SurfaceHolder.Callback {
    var request: PreviewSurfaceRequest? = null
    var listener: SurfaceListener? = null
    var targetSize: Size? = null
    var currentSize: Size? = null
    var surfaceProvided = false
    var cancelNext = false

    /** Declines a pending request that has not been given its surface yet. */
    fun cancelPrevious() {
        val previous = request ?: return
        if (!surfaceProvided) previous.decline()
        request = null
    }

    /** Provides the holder's surface when a request waits and the surface has its size. */
    fun tryProvideSurface(): Boolean {
        val request = request ?: return false
        if (surfaceProvided || targetSize == null || targetSize != currentSize) return false
        surfaceProvided = request.provide(preview.surfaceView.holder.surface)
        if (surfaceProvided) listener?.onSurfaceProvided(request)
        return surfaceProvided
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        currentSize = Size(width, height)
        tryProvideSurface()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        currentSize = null
        if (!surfaceProvided) cancelPrevious()
    }
}
