// Stand-in for the emoji library's loader callback relay: passes the result on to callback, then
// shuts the loading executor down, as loading is over either way.
package emoji

import callbacks.LoadCallback
import java.util.concurrent.ExecutorService

class LoadCallbackRelay(private val callback: LoadCallback, private val executor: ExecutorService) : LoadCallback {
    override fun onLoaded(font: ByteArray) {
        try {
            callback.onLoaded(font)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
