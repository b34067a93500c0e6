package unnamed

/** Joins strings. */
object StringJoin {
    /** The parts one after another; a null part reads "null". */
    @JvmStatic
    fun concat(vararg parts: String?): String {
        val builder = StringBuilder()
        for (part in parts) {
            builder.append(part)
        }
        return builder.toString()
    }
}
