package parsing

import java.io.IOException

/**
 * A manifest that could not be parsed.
 */
class ManifestParseException(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        /**
         * A manifest whose content is malformed, such as XML that does not parse.
         */
        @JvmStatic
        fun malformed(cause: Throwable?, message: String?): ManifestParseException {
            return ManifestParseException(message, cause)
        }
    }
}
