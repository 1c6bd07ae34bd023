package cct

import encoding.EncoderHolder

import java.net.URL

/**
 * The upload's settings: [encoder] holds the JSON encoder configuration, [readTimeout] is in ms.
 */
class CctBackend(val encoder: EncoderHolder, val readTimeout: Int)

/**
 * One upload of [body] to [url], with an optional API key.
 */
class HttpRequest(val url: URL, val body: Any?, val apiKey: String?)

/**
 * The upload's outcome: the status [code], where a redirect points, and how long to wait before
 * the next request.
 */
class HttpResponse(val code: Int, val redirect: URL?, val nextRequestWaitMillis: Long)
