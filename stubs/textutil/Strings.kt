// Stand-in for textutil.Strings: text helpers that ComponentList uses.
package textutil

object Strings {
    /** The text without its leading and trailing whitespace. */
    @JvmStatic
    fun trimmed(text: CharSequence): CharSequence = text.trim()
}
