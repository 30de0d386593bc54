// Stand-in for the camera library's preview surface request: the resolution the camera wants, the
// surface provided for it (or its decline) and the completion that ends it.
package camera

import android.util.Size
import android.view.Surface
import completion.ResultCompleter

class PreviewSurfaceRequest(val resolution: Size) {
    val completion = ResultCompleter()
    var declined = false
        private set
    var provided = false
        private set
    var surface: Surface? = null
        private set

    /** Only the first answer counts: a request is either provided a surface or declined. */
    @Synchronized
    fun provide(surface: Surface?): Boolean {
        if (provided || declined) return false
        provided = true
        this.surface = surface
        return true
    }

    @Synchronized
    fun decline(): Boolean {
        if (provided || declined) return false
        declined = true
        return true
    }
}
