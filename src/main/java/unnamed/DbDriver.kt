package unnamed

/** Opens a database by its file name. */
interface DbDriver {
    fun openDatabase(fileName: String): DbConnection
}
