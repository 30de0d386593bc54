// Stand-in for the emoji library's background font loader: it holds the context whose device is
// asked for an emoji font provider.
package emoji

import android.content.Context

class EmojiFontLoader(context: Context) {
    val context: Context = context.applicationContext ?: context
}
