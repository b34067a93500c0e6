package unnamed

import java.util.concurrent.atomic.AtomicReference

/**
 * A value swapped atomically. Null is stored as [StateMarkers.NULL_VALUE], so either null or that
 * marker may be passed as the expected value of a null state.
 */
class AtomicState(initial: Any?) {
    private val ref = AtomicReference<Any>(initial ?: StateMarkers.NULL_VALUE)

    /** The current value; null for a null state. */
    fun currentValue(): Any? {
        val value = ref.get()
        return if (value === StateMarkers.NULL_VALUE) null else value
    }

    /** Sets [update] when the state is still [expect] (the same object); true when it was set. */
    fun compareAndSet(expect: Any?, update: Any?): Boolean {
        return ref.compareAndSet(expect ?: StateMarkers.NULL_VALUE, update ?: StateMarkers.NULL_VALUE)
    }
}
