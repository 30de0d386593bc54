// Stand-in for the emoji library's metadata loader: load starts loading and reports to callback.
package emoji

import callbacks.LoadCallback

interface MetadataLoader {
    fun load(callback: LoadCallback)
}
