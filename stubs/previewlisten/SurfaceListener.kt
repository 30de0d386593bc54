// Stand-in for the preview's surface listener: told when a surface request has been provided
// its surface.
package previewlisten

import camera.PreviewSurfaceRequest

fun interface SurfaceListener {
    fun onSurfaceProvided(request: PreviewSurfaceRequest)
}
