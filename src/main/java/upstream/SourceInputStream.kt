package upstream

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Reads the bytes of a source stream; closing it closes the source.
 */
class SourceInputStream(source: InputStream) : FilterInputStream(source)
