/*
 * Checks that the uploader, a DelegatingAdapter over a CctBackend, sends events as gzip-compressed
 * JSON with the API key header, and turns each server reply or failure into a response code, a
 * wait or a redirect. A loopback HttpServer records the key header and the unzipped body of each
 * request in `received`. It answers with whatever `reply` last stored in `answer`. Each test sets
 * the reply before it uploads, because the handler reads `answer` when the request arrives.
 */
package app.adapter

import cct.CctBackend
import cct.HttpRequest

import com.sun.net.httpserver.HttpServer

import encoding.EncoderHolder

import json.JsonEncoderConfig

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    class Event(val id: Int, val name: String?)

    /**
     * Port 0 lets the system pick a free port. The server is started when the test instance is
     * built and stopped in `stopServer`.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val url = URL("http://127.0.0.1:${server.address.port}/log")
    private var received = ""

    // An Event is written as its fields, and null fields are left out.
    private val config = JsonEncoderConfig(mapOf(Event::class.java to { e: Any -> mapOf("id" to (e as Event).id, "name" to e.name) }), ignoreNullValues = true)
    private val uploader = DelegatingAdapter(CctBackend(EncoderHolder(config, 0), 5000), 0)

    @After
    fun stopServer() {
        server.stop(0)
    }

    private var answer: Triple<Int, ByteArray, Array<out Pair<String, String>>> = Triple(200, ByteArray(0), emptyArray())

    init {
        server.createContext("/log") { exchange ->
            received = exchange.requestHeaders.getFirst("X-Goog-Api-Key") + " " + GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            val (code, body, headers) = answer
            headers.forEach { exchange.responseHeaders.add(it.first, it.second) }
            // A length of -1 sends no body. A length of 0 would switch to a chunked response
            // instead.
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    private fun reply(code: Int, body: ByteArray, vararg headers: Pair<String, String>) {
        answer = Triple(code, body, headers)
    }

    private fun upload(body: Any?, to: URL = url) = uploader.uploadEvents(HttpRequest(to, body, "key-1"))

    @Test
    fun uploadPostsGzipJsonAndReturnsTheWait() {
        // The reply sets a wait of 2500, which the first assertion expects back.
        reply(200, """{"nextRequestWaitMillis": 2500}""".toByteArray())
        val response = upload(mapOf("source" to "app", "events" to listOf(Event(7, null))))
        assertEquals(200 to 2500L, response.code to response.nextRequestWaitMillis)
        // Event(7, null) is sent as {"id":7} because `ignoreNullValues` drops the null name.
        assertEquals("""key-1 {"source":"app","events":[{"id":7}]}""", received)
    }

    @Test
    fun uploadMapsEachReply() {
        // The reply is compressed and gives the wait as the string "1200". The test expects it
        // decoded and parsed to 1200L.
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("""{"nextRequestWaitMillis":"1200"}""".toByteArray()) } }
        reply(200, zipped.toByteArray(), "Content-Encoding" to "gzip")
        assertEquals(1200L, upload(emptyMap<String, Any>()).nextRequestWaitMillis)

        reply(302, ByteArray(0), "Location" to "http://127.0.0.1/elsewhere")
        val redirect = upload(emptyMap<String, Any>())
        assertEquals(302 to URL("http://127.0.0.1/elsewhere"), redirect.code to redirect.redirect)

        reply(503, """{"nextRequestWaitMillis": 9000}""".toByteArray())
        val unavailable = upload(emptyMap<String, Any>())
        // The 503 reply carries a wait of 9000, yet the expected wait is 0.
        assertEquals(503 to 0L, unavailable.code to unavailable.nextRequestWaitMillis)
    }

    @Test
    fun uploadErrorsBecomeStatusCodes() {
        // Binding port 0 and closing the socket at once gives a loopback port that is likely to
        // have no listener, so the connection fails. That failure is expected to come back as 500.
        val closedPort = ServerSocket(0, 1, InetSocketAddress("127.0.0.1", 0).address).use { it.localPort }
        assertEquals(500, upload(emptyMap<String, Any>(), URL("http://127.0.0.1:$closedPort/log")).code)
        // A class with no encoder reaches the fallback, which throws EncodeException.
        reply(200, """{"nextRequestWaitMillis": 1}""".toByteArray())
        assertEquals(400, upload(listOf(Any())).code)
    }
}
