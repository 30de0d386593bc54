// Stand-in for textutil.TextMatching: header name comparison for ComponentList.
package textutil

object TextMatching {
    /** Compares ignoring letter case; two nulls match, a null and a text don't. */
    @JvmStatic
    fun equalText(a: String?, b: String?): Boolean = a.equals(b, ignoreCase = true)
}
