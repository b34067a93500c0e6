package unnamed

/** Something that is on or off. */
interface Toggle {
    fun isEnabled(): Boolean
}
