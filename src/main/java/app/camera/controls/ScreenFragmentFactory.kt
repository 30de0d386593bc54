/*
 * Swaps two screens when fragments are created by class name. A request for PreviewFragment
 * produces MirrorFragment, and a request for WelcomeFragment produces HomeFragment. Any other name
 * is built as usual. The swap only applies once this factory is set as a FragmentManager's
 * fragmentFactory.
 */
package app.camera.controls

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.ui.PreviewFragment
import com.beautifulessentials.bebase.fragments.WelcomeFragment

internal class ScreenFragmentFactory : FragmentFactory() {
  override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
    return when (className) {
      PreviewFragment::class.java.name -> super.instantiate(
        classLoader,
        MirrorFragment::class.java.name
      )

      WelcomeFragment::class.java.name -> super.instantiate(
        classLoader,
        HomeFragment::class.java.name
      )

      else -> super.instantiate(classLoader, className)
    }
  }
}
