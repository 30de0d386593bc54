/*
 * Handles taps on the camera screen's controls, choosing the action by the kind given at
 * construction. Kind 1 logs an event and opens OptionsFragment. Kind 0 opens the system details
 * page for this app. Any other kind renders captureArea into a bitmap and passes it to the
 * fragment's imageSaver, which either saves it at once or first asks for storage permission. The
 * listener reads MirrorFragment's binding, hideControlsTask and imageSaver.
 */
package app.camera.controls

import app.analytics.Analytics
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import app.utils.ContentProviderUtils
import com.beautifulessentials.bebase.fragments.OptionsFragment
import app.logging.LoggerHolder

class ActionClickListener(private val fragment: MirrorFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                Analytics.logEvent("OPEN_OPTIONS", null)
                // The pending hideControlsTask is removed before the options screen replaces this
                // one. It replaces the activity's screen, since the navigation host that holds
                // this one takes no fragments but its own.
                fragment.binding.root.removeCallbacks(fragment.hideControlsTask)
                ContentProviderUtils.replaceFragment(
                    fragment.requireActivity().supportFragmentManager,
                    OptionsFragment(),
                    true
                )
            }
            0 -> {
                val context = fragment.requireContext()
                val intent =
                    Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The "package" scheme with this app's own package name points the settings screen
                // at this app, where the user can change the permissions granted to it.
                intent.setData(
                    Uri.fromParts(
                        "package", context.packageName, null
                    )
                )
                context.startActivity(intent)
            }
            else -> {
                Analytics.logEvent("CAPTURE_IMAGE", null)
                val captureArea =
                    fragment.binding.captureArea
                // The bitmap takes the view's current size, and createBitmap throws if either side
                // is zero, as happens before the view is laid out.
                val bitmap: Bitmap = Bitmap.createBitmap(
                    captureArea.width, captureArea.height,
                    Bitmap.Config.ARGB_8888
                )
                // Drawing the view onto a Canvas backed by the bitmap captures what captureArea
                // and its children show right now.
                captureArea.draw(Canvas(bitmap))
                fragment.imageSaver.apply {
                    LoggerHolder.logger.log()
                    // The bitmap is stored on imageSaver before any branch runs, so a save that
                    // starts later, after a permission result, can still find it.
                    this.bitmap = bitmap
                    // Below Android 10 (API 29), writing to shared storage needs
                    // WRITE_EXTERNAL_STORAGE, so the permission is checked first. From Q on,
                    // saveImage runs directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (ContextCompat.checkSelfPermission(
                                context!!,
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            LoggerHolder.logger.log()
                            saveImage()
                        } else if (permissionLauncher != null) {
                            permissionLauncher!!.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                        } else {
                            LoggerHolder.logger.logWarning()
                        }
                    } else {
                        saveImage()
                    }
                }
            }
        }
    }
}
