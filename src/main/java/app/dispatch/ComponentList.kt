/*
 * Keeps names and values in one flat list where they alternate, so each even index holds a name
 * and the next slot holds its value. addPair and removePair edit that list two entries at a time,
 * and build hands the whole list to a HeaderSet as a string array.
 */
package app.dispatch

import net.HeaderSet

class ComponentList {
    val entries: ArrayList<Any?>

    constructor(source: ArrayList<Any?>) {
        // Copies the source entries into a new list, so later edits here leave the source list
        // unchanged.
        entries = ArrayList(source)
    }

    constructor() {
        // The 20 is only the starting capacity, and the list starts empty.
        entries = ArrayList(20)
    }

    // Entries are stored as alternating name and value
    fun addPair(name: String, value: String) {
        entries.add(name)
        entries.add(value.trim())
    }

    fun build(): HeaderSet {
        return HeaderSet(entries.toArray(arrayOfNulls<String>(0)))
    }

    fun hasComponent(c: Class<*>): Boolean {
        for (nc in entries) {
            if (c.isAssignableFrom((nc as Component).javaClass)) {
                return true
            }
        }
        return false
    }

    fun getComponent(c: Class<*>): Component? {
        for (nc in entries) {
            val component = nc as Component
            if (component.javaClass == c) {
                return component
            }
        }
        return null
    }

    fun removePair(constituent: String?) {
        var i = 0
        while (i < entries.size) {
            // Only even indices hold names, so stepping by two compares names and never values.
            // The match ignores case, so removing "Accept" also drops an "accept" pair.
            if (constituent.equals(entries[i] as String?, ignoreCase = true)) {
                // Removing twice at the same index drops the name, then the value that has shifted
                // into its place.
                entries.removeAt(i)
                entries.removeAt(i)
                // Step back so the pair shifted into this slot is checked too
                i -= 2
            }
            i += 2
        }
    }
}
