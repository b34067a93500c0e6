package unnamed

/** A date style for display. FULL to SHORT have DateFormat's codes 0 to 3; NONE (no date) has no code. */
enum class DisplayDateStyle {
    FULL,
    LONG,
    MEDIUM,
    SHORT,
    NONE,
}
