package unnamed

/** A key of the image entry cache. */
interface EntryKey
