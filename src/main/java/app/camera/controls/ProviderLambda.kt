package app.camera.controls

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import app.datastore.DataStoreHolder
import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * Supplies the view model provider factory of the lazily obtained owner, falling back to the
 * fragment's default, or the preferences data store file for the holder's name.
 */
class ProviderLambda(
    private val owner: Any,
    private val kind: Int,
    private val holder: Any,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any = when (kind) {
        // holder must be a Lazy; if its owner has no default factory, the fragment's own default
        // is used.
        0 -> (holder as Lazy<ViewModelStoreOwner>).value.let { it as? HasDefaultViewModelProviderFactory }?.defaultViewModelProviderFactory
                ?: (owner as Fragment).defaultViewModelProviderFactory
        1 -> (holder as Lazy<ViewModelStoreOwner>).value.let { it as? HasDefaultViewModelProviderFactory }?.defaultViewModelProviderFactory
                ?: (owner as Fragment).defaultViewModelProviderFactory
        else -> {
            // Here owner must be a Context and holder a DataStoreHolder. A name of "settings"
            // gives filesDir/datastore/settings.preferences_pb, the same from any context.
            val context = owner as Context
            File(context.applicationContext.filesDir, "datastore/${(holder as DataStoreHolder).name}.preferences_pb")
        }
    }
}
