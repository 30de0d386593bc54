/*
 * A function reference that writes a number, converted to Float, into one end of the bound
 * slider's range.
 */
package app.camera.controls

import com.google.android.material.slider.Slider

class SliderRangeSetter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : kotlin.jvm.internal.FunctionReference(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    override fun invoke(value: Any?) {
        when (kind) {
            // Kind 0 sets the lower bound valueFrom and any other kind sets valueTo. A null or
            // non-Number value throws.
            0 -> (receiver as Slider).valueFrom = (value as Number).toFloat()
            else -> (receiver as Slider).valueTo = (value as Number).toFloat()
        }
    }
}
