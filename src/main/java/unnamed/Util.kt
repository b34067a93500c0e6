package unnamed

import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

object Util {
    /**
     * A proxy of the boundary interface [type] over the provider's [handler] (null for a null
     * handler): every call on the proxy reaches the handler.
     */
    @JvmStatic
    fun <T> castTo(type: Class<T>, handler: InvocationHandler?): T? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler)
    }

    /**
     * The last element of the progression from [start] towards [end] by [step]: the last value
     * reachable from [start] by whole steps without passing [end], as Kotlin's stepped ranges
     * compute it. A zero step throws IllegalArgumentException.
     */
    @JvmStatic
    fun progressionEnd(start: Int, end: Int, step: Int): Int {
        return IntProgression.fromClosedRange(start, end, step).last
    }
}
