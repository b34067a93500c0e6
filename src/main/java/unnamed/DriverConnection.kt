package unnamed

/** The connection a [DbDriver] hands out, over the [connection] its open helper opened. */
class DriverConnection(@JvmField val connection: DbConnection) : DbConnection(connection.database)
