package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A task completed once, with an error. Waiters wait on [lock]; [listeners] are told on completion.
 * [completed] and [error] are read and written under [lock].
 */
class SimpleTask {
    @JvmField
    val lock: Any = Any()

    @JvmField
    var completed: Boolean = false

    @JvmField
    var error: Exception? = null

    /** Called with this task by [notifyListeners]. */
    @JvmField
    val listeners: MutableList<(SimpleTask) -> Unit> = CopyOnWriteArrayList()

    fun notifyListeners() {
        for (listener in listeners) {
            listener(this)
        }
    }
}
