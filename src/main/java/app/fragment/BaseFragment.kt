package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The screens' base: they build their view in [onCreateView] (inflater, container) and wire it in
 * [onViewCreated] (view); [close] takes the screen away.
 */
open class BaseFragment : Fragment() {
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    open fun onViewCreated(view: View) {}

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) = onViewCreated(view)

    /** Pops this screen's back stack entry, or removes it when it was shown without one. */
    fun close() {
        val manager = parentFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack()
        else manager.beginTransaction().remove(this).commit()
    }
}
