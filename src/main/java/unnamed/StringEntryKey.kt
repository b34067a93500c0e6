package unnamed

/** A cache key made of one string; two keys with the same string are equal. */
class StringEntryKey(@JvmField val keyString: String) : EntryKey {
    override fun equals(other: Any?): Boolean = other is StringEntryKey && other.keyString == keyString

    override fun hashCode(): Int = keyString.hashCode()
}
