package unnamed

/** A marker value, told apart by identity; it prints as its [symbol]. */
class MarkerSymbol(@JvmField val symbol: String) {
    override fun toString(): String = symbol
}
