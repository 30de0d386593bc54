package app.camera.controls

import app.dispatch.FloatHandler
import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Forwards a numeric value to target as a Float; equality depends only on target.
 */
class FloatCallbackAdapter(private val target: FloatHandler) : (Any?) -> Any?, FunctionBase<Any?>, Serializable {

    override val arity: Int
        get() = 1

    override fun invoke(value: Any?) {
        // Throws NullPointerException when value is null and ClassCastException when it is not a Number.
        target.dispatch((value as Number).toFloat())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatCallbackAdapter) return false
        return target == other.target
    }

    // Combines the target with fixed values identifying the referenced function.
    override fun hashCode(): Int {
        val base = target.hashCode() * 31
        return (((((FloatHandler::class.java.hashCode() + base) * 31 - 1115301450) * 31 - 1698276135) * 31 + 1237) * 31 + 1) * 31 + 4
    }

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
