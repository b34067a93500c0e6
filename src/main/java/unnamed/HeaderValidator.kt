package unnamed

/** Checks a header's name and value before it is added. */
object HeaderValidator {
    /** A name must not be empty and may hold only visible ASCII characters ('!' to '~'). */
    @JvmStatic
    fun validateName(name: String) {
        if (name.isEmpty()) {
            throw IllegalArgumentException("name is empty")
        }
        for (i in name.indices) {
            val c = name[i]
            if (c < '\u0021' || c > '\u007e') {
                throw IllegalArgumentException(
                    String.format("Unexpected char 0x%04x at %d in header name: %s", c.code, i, name)
                )
            }
        }
    }

    /** A value may hold only printable ASCII characters (' ' to '~') and tabs. */
    @JvmStatic
    fun validateValue(value: String, name: String) {
        for (i in value.indices) {
            val c = value[i]
            if (c != '\t' && (c < '\u0020' || c > '\u007e')) {
                throw IllegalArgumentException(
                    String.format("Unexpected char 0x%04x at %d in %s value: %s", c.code, i, name, value)
                )
            }
        }
    }
}
