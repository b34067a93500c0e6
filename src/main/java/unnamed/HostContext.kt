package unnamed

/** The host a [PooledHolder] is created for, passed with the index resolver it wraps. */
open class HostContext
