package unnamed

/** Receives scroll events: one carrying only an event code, one carrying a code and an amount. */
interface ScrollListener {
    fun onEvent(i: Int)

    fun onFloatEvent(i: Int, f: Float)
}
