package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * A reference-counted handle to a value. Every handle, the first and each clone, is closed once;
 * when the last open handle closes, the value is released.
 */
class SharedRef<T : Any> private constructor(private val shared: Shared<T>) {
    private class Shared<T : Any>(val value: T, val release: (T) -> Unit) {
        val count = AtomicInteger(1)
    }

    private var closed = false

    /** The first handle to [value]; [release] is called with it when the last handle closes. */
    constructor(value: T, release: (T) -> Unit) : this(Shared(value, release))

    /** Whether this handle is still open. */
    @Synchronized
    fun isValid(): Boolean = !closed

    /** The value; this handle must be open. */
    @Synchronized
    fun get(): T {
        check(!closed) { "SharedRef already closed" }
        return shared.value
    }

    /** Closes this handle; a second close does nothing. */
    fun close() {
        synchronized(this) {
            if (closed) return
            closed = true
        }
        if (shared.count.decrementAndGet() == 0) {
            shared.release(shared.value)
        }
    }

    companion object {
        /** A new handle to the same value, or null when [ref] is null or closed. */
        @JvmStatic
        fun <T : Any> cloneOrNull(ref: SharedRef<T>?): SharedRef<T>? {
            if (ref == null) return null
            synchronized(ref) {
                if (ref.closed) return null
                ref.shared.count.incrementAndGet()
                return SharedRef(ref.shared)
            }
        }

        /** Closes [ref] unless it is null. */
        @JvmStatic
        fun closeSafely(ref: SharedRef<*>?) {
            ref?.close()
        }
    }
}
