package unnamed

/** An item wrapped for lookup; [inner] gives the item back. */
class WrappedEntry(@JvmField val inner: Inner) {
    /** What holds the wrapped item. */
    fun interface Inner {
        fun unwrap(): Any?
    }
}
