package unnamed

import android.database.sqlite.SQLiteOpenHelper

/** Opens connections through [openHelper], to the one database it is for. */
class OpenHelperDriver(private val openHelper: SQLiteOpenHelper) {
    /** The helper's database name; null when the database is in memory. */
    val databaseName: String?
        get() = openHelper.databaseName

    /** Opens (creating or upgrading when needed) the helper's database for writing. */
    fun openConnection(): DbConnection {
        return DbConnection(openHelper.writableDatabase)
    }
}
