package unnamed

/** Receives what the profile installer reports. */
interface ProfileDiagnostics {
    /** An install result [code], with [data] (a Throwable for the failure codes). */
    fun onResult(code: Int, data: Any?)

    /** The profile found is compressed. */
    fun logCompressedProfile()

    /** Any other installer event, by its code. */
    fun onInstallEvent(i: Int)
}
