/*
 * A zero-argument lambda that returns the held fragment for every kind value.
 */
package app.camera.controls

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class OwnerProvider(private val kind: Int, private val owner: Fragment) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> owner
        else -> owner
    }
}
