package cctresponse

import android.util.JsonReader

import java.io.IOException
import java.io.Reader

/**
 * Reads the server's reply to an upload.
 */
object ResponseParser {
    class Response(val nextRequestWaitMillis: Long)

    /**
     * Reads `{"nextRequestWaitMillis": ...}`, a string or a number; other fields are skipped. A
     * reply without it throws IOException.
     */
    @JvmStatic
    fun readResponse(reader: Reader): Response {
        val json = JsonReader(reader)
        json.beginObject()
        while (json.hasNext()) {
            if (json.nextName() == "nextRequestWaitMillis") {
                // JsonReader.nextLong also parses a string that holds a number.
                return Response(json.nextLong())
            }
            json.skipValue()
        }
        throw IOException("Response is missing nextRequestWaitMillis")
    }
}
