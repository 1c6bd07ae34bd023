package encoding

import android.util.Base64

/**
 * Holds an encoder's [config] for one role chosen by [kind]. Kind 8 decodes data URLs; the
 * upload reads [config] as its JSON encoder configuration.
 */
class EncoderHolder(val config: Any?, val kind: Int) {
    constructor(kind: Int) : this(null, kind)

    /**
     * Returns the bytes of a `data:[<type>];base64,<payload>` URL. A URL without a comma or
     * without the base64 marker throws IllegalArgumentException.
     */
    fun decode(dataUrl: String): ByteArray {
        val comma = dataUrl.indexOf(',')
        require(comma > 0 && dataUrl.substring(0, comma).endsWith(";base64")) { "Not a base64 data URL" }
        return Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT)
    }
}
