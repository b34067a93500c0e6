package unnamed

/** Headers as one flat array: name, value, name, value. */
class HeaderList(@JvmField val namesAndValues: Array<String>)
