// Stand-in for the fragment library's special effects controller callback: an effect is done.
package fragments

fun interface EffectListener {
    fun onEffectDone(effect: AnimationEffect)
}
