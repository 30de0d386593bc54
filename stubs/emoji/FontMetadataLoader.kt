// Stand-in for the emoji library's font-provider metadata loader: on its executor it reads the
// font from the provider's authority through the ContentResolver and reports the bytes or the
// failure.
package emoji

import android.content.Context
import android.net.Uri
import callbacks.LoadCallback
import java.util.concurrent.Executor

class FontMetadataLoader(private val context: Context, val authority: String) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        val executor = synchronized(lock) { executor } ?: throw IllegalStateException("No executor set")
        executor.execute {
            val font = try {
                val uri = Uri.Builder().scheme("content").authority(authority).build()
                context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            } catch (e: Exception) {
                callback.onFailed(e)
                return@execute
            }
            callback.onLoaded(font)
        }
    }
}
