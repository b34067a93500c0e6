package unnamed

/**
 * The ints from [first] by [step] up to (or, for a negative step, down to) an end, like Kotlin's
 * stepped IntProgression: [last] is the last element reachable without passing the end. The range
 * is empty when [first] is already past [last] in the step's direction.
 */
class IntStepRange(start: Int, endInclusive: Int, @JvmField val step: Int) {
    @JvmField
    val first: Int = start

    @JvmField
    val last: Int = Util.progressionEnd(start, endInclusive, step)
}
