package unnamed

/** A cached image over its encoded buffer, held through [bufferRef]. */
class ImageEntry(@JvmField val bufferRef: SharedRef<*>) {
    /** Whether the buffer is still held. */
    fun isUsable(): Boolean = bufferRef.isValid()

    /** Gives up this entry's hold on the buffer. */
    fun close() {
        bufferRef.close()
    }

    companion object {
        /** Whether [entry] exists and its buffer is still held. */
        @JvmStatic
        fun isValid(entry: ImageEntry?): Boolean = entry != null && entry.isUsable()

        /** A new entry holding the same buffer, or null when [entry] is null or closed. */
        @JvmStatic
        fun cloneOrNull(entry: ImageEntry?): ImageEntry? {
            val ref = SharedRef.cloneOrNull(entry?.bufferRef) ?: return null
            return ImageEntry(ref)
        }
    }
}
