// Stand-in for net.HeaderSet: the immutable header set that ComponentList.build makes.
package net

/** Header names and values, stored alternately as [namesAndValues] holds them. */
class HeaderSet(private val namesAndValues: Array<String?>) {
    val size: Int get() = namesAndValues.size / 2

    fun name(index: Int): String? = namesAndValues[index * 2]

    fun value(index: Int): String? = namesAndValues[index * 2 + 1]
}
