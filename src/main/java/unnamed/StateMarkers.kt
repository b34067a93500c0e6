package unnamed

/** Markers stored in an [AtomicState] in place of values. */
object StateMarkers {
    /** Stands for null. */
    @JvmField
    val NULL_VALUE: MarkerSymbol = MarkerSymbol("NULL_VALUE")
}
