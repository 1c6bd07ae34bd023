package ranges

/**
 * The bytes of [uri] from [start], [length] long; a length of -1 runs to the end.
 */
class UriRange(val uri: String, val start: Long, val length: Long)
