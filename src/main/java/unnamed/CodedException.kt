package unnamed

/** A failure with a numeric [code] besides its message. */
class CodedException(message: String, @JvmField val code: Int) : RuntimeException(message)
