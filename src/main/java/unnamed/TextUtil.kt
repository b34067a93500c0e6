package unnamed

/** Text helpers for header lines and file paths. */
object TextUtil {
    /** [text] without its leading and trailing whitespace. */
    @JvmStatic
    fun trim(text: CharSequence): CharSequence {
        return text.trim()
    }

    /**
     * The index of the first [c] in [text] at or after [start], or -1 when there is none.
     * [flags] takes no option: the search is always the plain, case-sensitive one.
     */
    @JvmStatic
    fun indexOf(text: CharSequence, c: Char, start: Int, flags: Int): Int {
        return text.indexOf(c, start)
    }

    /** The last segment of [path]: what follows its last '/', or the whole path without one. */
    @JvmStatic
    fun baseName(path: String): String {
        return path.substring(path.lastIndexOf('/') + 1)
    }
}
