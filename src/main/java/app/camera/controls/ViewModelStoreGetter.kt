/*
 * Kinds 0 and 2 return the store, and any other kind returns the creation extras. Each call reads
 * viewModelLazy.value, so the first call forces the lazy owner to be created.
 */
package app.camera.controls

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

/**
 * Resolves the view model store or the default creation extras of the lazily obtained owner.
 */
class ViewModelStoreGetter(
    private val viewModelLazy: Lazy<ViewModelStoreOwner>,
    private val kind: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any = when (kind) {
        0 -> viewModelLazy.value.viewModelStore
        // Owners that do not implement HasDefaultViewModelProviderFactory yield
        // CreationExtras.Empty instead of null.
        1 -> (viewModelLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        2 -> viewModelLazy.value.viewModelStore
        else -> (viewModelLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
    }
}
