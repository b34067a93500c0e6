package unnamed

/** Failures of a task's state. */
object TaskFail {
    @JvmStatic
    fun illegalState(message: String) {
        throw IllegalStateException(message)
    }
}
