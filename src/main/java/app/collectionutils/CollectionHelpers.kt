package app.collectionutils

object CollectionHelpers {
    /** A read-only copy of items, in their order. */
    @JvmStatic
    fun <T> toList(items: Collection<T>): List<T> = items.toList()
}
