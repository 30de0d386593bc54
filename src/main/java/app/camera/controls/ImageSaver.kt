/*
 * Writes a Bitmap into the MediaStore images collection as a full-quality JPEG away from the main
 * thread, then reports the outcome on the owning fragment's UI. The fragment has to set bitmap and
 * context before saveImage runs. saveImage shows the progress layout and runs an outer task that
 * submits the actual write as a second task on the same pool. It then posts either a message bar
 * on failure or a fading confirmation view on success.
 */
package app.camera.controls

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import app.R
import app.logging.Logger
import app.widget.MessageBar
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Saves the current bitmap on a background thread. */
class ImageSaver(val fragment: MirrorFragment) {
    /**
     * Work-stealing pool sized to the available processors; each saveImage call puts two tasks on
     * it, the outer one blocking on the inner one.
     */
    val executor: ExecutorService = Executors.newWorkStealingPool()
    companion object {
        val picturesDir: String = Environment.DIRECTORY_PICTURES
        private val albumDir = picturesDir + "/BeautyMirror"
    }

    /**
     * Read inside the inner task at save time, not when saveImage is called; a null bitmap or
     * context makes the task return false, so the failure bar is shown instead of an exception.
     */
    var bitmap: Bitmap? = null
    var permissionLauncher: ActivityResultLauncher<String>? = null
    var context: Context? = null

    /**
     * Shows the progress, waits on a background thread for up to two minutes while the executor
     * writes the image, then shows the result on the main thread.
     */
    fun saveImage() {
        Logger.debug()

        fragment.binding.progressLayout.visibility = View.VISIBLE
        executor.execute {
            val result = try {
                executor.submit(Callable {
                    // Each missing piece (bitmap, resolver, inserted row) ends the task with
                    // false, which later selects the failure branch on the main thread.
                    val image = bitmap ?: return@Callable false
                    val resolver = context?.contentResolver ?: return@Callable false
                    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                        ?: return@Callable false
                    // compress returns whether the write succeeded and use closes the stream in
                    // every case; a null stream falls through to false, and 100 is the highest
                    // JPEG quality.
                    resolver.openOutputStream(uri)?.use {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    } ?: false
                }).get(2, TimeUnit.MINUTES)
            } catch (_: Exception) {
                // saving failed or timed out
                Logger.error()
                // Covers the timeout as well as any exception thrown by the inner task, so the UI
                // always gets a Boolean.
                false
            }
            Logger.debug()
            Logger.debug()

            // Views may only be touched on the main thread, so the result is handed to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                // The view can be destroyed while the save runs, and binding throws once _binding
                // is cleared, so nothing is touched then.
                if (fragment.view != null) {
                    fragment.binding.progressLayout.visibility = View.GONE
                    if (!result) {
                        MessageBar.make(fragment.binding.rootView).show()
                    } else {
                        // Inflated unattached so it can start fully transparent, then added over
                        // the whole fragment view; after fading in, fadeOut fades it back and
                        // leaves it invisible in the hierarchy.
                        val processingView = fragment.layoutInflater.inflate(R.layout.image_save_ok, fragment.requireView() as ViewGroup, false)
                        processingView.alpha = 0f
                        (fragment.requireView() as ViewGroup).addView(processingView,
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        processingView.animate().alpha(1f).withEndAction { fragment.fadeOut(processingView) }.start()
                    }
                }
            }
        }
    }
}
