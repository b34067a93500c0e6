package unnamed

/** The connection a [DbDriver] hands out, over the [connection] its open helper opened. */
class DriverConnection(connection: DbConnection) : DbConnection(connection.database)
