package unnamed

import android.util.Log

/** Formats a message with its arguments and logs it to Android's log, tagged with the class's simple name. */
object DebugLog {
    @JvmStatic
    fun warn(cls: Class<*>, format: String, args: Array<Any?>) {
        Log.w(cls.simpleName, String.format(format, *args))
    }

    @JvmStatic
    fun verbose(format: String, arg: Any?, cls: Class<*>) {
        Log.v(cls.simpleName, String.format(format, arg))
    }
}
