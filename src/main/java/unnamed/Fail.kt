package unnamed

/** Failures of a bad argument. */
object Fail {
    @JvmStatic
    fun illegalArgument(message: String) {
        throw IllegalArgumentException(message)
    }
}
