// Stand-in for the emoji font load callback: told the loaded font's bytes, or why loading failed.
package callbacks

interface LoadCallback {
    fun onLoaded(font: ByteArray)

    fun onFailed(throwable: Throwable?)
}
