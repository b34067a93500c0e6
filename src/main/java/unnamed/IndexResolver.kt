package unnamed

/** Finds the index of an item. */
interface IndexResolver {
    fun findIndex(item: Any?): Int
}
