package loading

import android.net.Uri

import upstream.SourceInputStream

/**
 * Parses what [SourceInputStream] reads from the source at a URI.
 */
interface StreamParser {
    fun parse(path: Uri, stream: SourceInputStream): Any
}
