package unnamed

/** A date style. FULL to SHORT have DateFormat's codes 0 to 3; NONE (no date) has no code. */
enum class DateStyle {
    FULL,
    LONG,
    MEDIUM,
    SHORT,
    NONE,
}
