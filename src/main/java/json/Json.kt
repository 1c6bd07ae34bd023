package json

import android.util.JsonWriter

import encoders.EncodeException

import java.io.Writer

/**
 * How [JsonEventWriter] writes classes that are not plain JSON values. An object encoder turns a
 * value into its named fields, a value encoder into a plain value; [fallbackEncoder] serves a
 * class with neither, and by default throws EncodeException.
 */
class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, (Any) -> Map<String, Any?>> = emptyMap(),
    val valueEncoders: Map<Class<*>, (Any) -> Any?> = emptyMap(),
    val fallbackEncoder: (Any) -> Map<String, Any?> = { throw EncodeException("Couldn't find encoder for type " + it.javaClass.name) },
    val ignoreNullValues: Boolean = false
)

/**
 * Writes values as JSON to [writer]: maps as objects, lists as arrays, strings, numbers, booleans
 * and null as themselves, other classes through their encoders.
 */
class JsonEventWriter(
    val writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any) -> Map<String, Any?>>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any) -> Map<String, Any?>,
    private val ignoreNullValues: Boolean
) {
    private val json = JsonWriter(writer)

    fun write(value: Any?) {
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Map<*, *> -> {
                json.beginObject()
                for ((name, field) in value) {
                    // With ignoreNullValues a null field is left out rather than written as null.
                    if (field != null || !ignoreNullValues) {
                        json.name(name.toString())
                        write(field)
                    }
                }
                json.endObject()
            }
            is Iterable<*> -> {
                json.beginArray()
                value.forEach { write(it) }
                json.endArray()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    write(valueEncoder(value))
                } else {
                    write((objectEncoders[value.javaClass] ?: fallbackEncoder)(value))
                }
            }
        }
    }

    /**
     * Flushes what is written to [writer]; [writer] stays open.
     */
    fun finish() {
        json.flush()
    }
}
