// Stand-in for the emoji library's default font configuration: find asks the device for a content
// provider answering the emoji font action and makes a config loading from the first one, or
// answers null when the device has none.
package emojifonts

import android.content.Context
import android.content.Intent
import emoji.FontMetadataLoader

class FontConfig(val loader: Any)

object FontConfigs {
    const val ACTION = "androidx.content.action.LOAD_EMOJI_FONT"

    @JvmStatic
    fun find(context: Context): FontConfig? {
        val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
            .firstOrNull { it.providerInfo != null }?.providerInfo ?: return null
        return FontConfig(FontMetadataLoader(context, provider.authority))
    }
}
