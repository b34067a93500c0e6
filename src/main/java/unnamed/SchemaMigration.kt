package unnamed

/** A database schema migration from [startVersion] to [endVersion]. */
open class SchemaMigration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
    override fun toString(): String = "Migration($startVersion -> $endVersion)"
}
