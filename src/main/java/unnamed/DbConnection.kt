package unnamed

import android.database.sqlite.SQLiteDatabase

/** An open connection to one SQLite [database]. */
open class DbConnection(@JvmField val database: SQLiteDatabase)
