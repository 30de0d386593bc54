/*
 * Handles taps on a popup's buttons. Every kind fades the popup out through the fragment. Kind 1
 * then also opens this app's system details settings page, where the user can change the
 * permissions granted to it.
 */
package app.camera.controls

import android.content.Intent
import android.net.Uri
import android.view.View

class PopupClickListener(private val fragment: MirrorFragment, private val popup: View, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                fragment.fadeOut(popup)
                val context = fragment.requireContext()
                val intent =
                    Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.setData(
                    Uri.fromParts(
                        "package", context.packageName, null
                    )
                )
                context.startActivity(intent)
            }
            else -> {
                fragment.fadeOut(popup)
            }
        }
    }
}
