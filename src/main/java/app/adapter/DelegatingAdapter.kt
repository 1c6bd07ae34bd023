/*
 * Bundles many unrelated callback roles into one class: the integer kind chosen at construction
 * decides what delegate holds, and the methods that use delegate cast it to the type their role
 * needs, so calling a member meant for a different kind fails with ClassCastException. The roles
 * include AMap marker and circle option setters, Glide loader factories and fetcher sources, a
 * byte reader over an InputStream, a single-segment index, a gzip JSON uploader over
 * HttpURLConnection, platform-channel handlers, permission and future callbacks, list child-bounds
 * lookups and Flutter text-input state updates. Delegate objects are mutated in place, so option
 * values and editing state build up across calls on one instance. For some kinds build passes this
 * adapter back in as the fetcher source, so one instance serves as both the factory and the
 * source.
 */
package app.adapter

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk

import bridge.PluginHolder

import cct.CctBackend
import cct.HttpRequest
import cct.HttpResponse

import cctresponse.ResponseParser

import channel.PlatformCall
import channel.PlatformCallHandler
import channel.PlatformResult

import circle.CircleOptionsSink

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

import completion.ResultCompleter

import encoders.EncodeException

import encoding.EncoderHolder

import futures.ResultCallback

import geometry.BoundsAccumulator

import imageheader.ByteReader
import imageheader.EndOfStreamException

import io.flutter.plugin.editing.InputTargetType
import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.ScribePlugin
import io.flutter.plugin.editing.TextInputPlugin

import json.JsonEncoderConfig
import json.JsonEventWriter

import listview.ChildBoundsCallback
import listview.ListLayoutManager
import listview.ListLayoutParams

import loader.AssetFetcherSource
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.LocalLoader
import loader.LocalUriLoader
import loader.UriFetcherSource

import loaders.DefaultModelLoader

import loading.StreamParser

import logging.TransportLog

import manifest.ManifestElementParser

import marker.MarkerOptionsSink

import parsing.ManifestParseException

import quirks.QuirkLookup

import ranges.UriRange

import routes.ConnectionRoute

import segments.SegmentIndex

import support.ReplyResult
import support.ViewTask

import targets.EditTarget

import textinput.EditingState
import textinput.InputConfiguration

import upstream.SourceInputStream

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.TimeoutException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.math.ceil

import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Only the constructors, build, onMethodCall and setVisible branch on kind; every other member
 * assumes delegate already has the right type for the caller's purpose.
 */
class DelegatingAdapter : LoaderFactory, AssetFetcherSource, UriFetcherSource, ByteReader, SegmentIndex, ResultCallback,
    PlatformCallHandler, com.dexterous.flutterlocalnotifications.PermissionRequestListener, ChildBoundsCallback, StreamParser,
    MarkerOptionsSink, CircleOptionsSink {
    // Selects the role this instance plays and what [delegate] holds.
    val kind: Int
    /**
     * Mutable and nullable: the two-argument (Any?, Int) constructor can store anything, including
     * null, and hideKeyboard and focusEditableView are the members that check for null before use.
     */
    var delegate: Any? = null

    /**
     * Leaves delegate null, so it has to be assigned before any member that casts it is called.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int) {
        this.kind = kind

        // Kinds 6, 8, 23, 27 and 28 get a freshly built delegate; any other kind, such as 15,
        // stores whatever QuirkLookup.current returns for ExtraSupportedSurfaceCombinationsQuirk.
        when (kind) {
            6 -> delegate = EncoderHolder(8)
            // This is the set removeRoute removes from; insertion order is kept and equal routes
            // collapse into one entry.
            8 -> delegate = LinkedHashSet<Any?>()
            23 ->
                try {
                    // Wrapping the checked parser error in RuntimeException aborts construction,
                    // so no kind-23 instance can exist without a factory for parse to use.
                    delegate = XmlPullParserFactory.newInstance()
                } catch (e: XmlPullParserException) {
                    throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
                }
            // Polyline stroke is switched on once here; the circle setters below then mutate this
            // same CircleOptions, so values accumulate across calls.
            27 -> delegate = CircleOptions().also { it.usePolylineStroke(true) }
            28 -> delegate = MarkerOptions()
            else -> delegate = QuirkLookup.current.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
        }
    }

    /**
     * Stores the caller's object unchecked; a mismatch with kind only shows up as a
     * ClassCastException when a member casts it.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    override fun isExplicit(): Boolean {
        return true
    }

    override fun setClickable(clickable: Boolean) {
    }

    /**
     * Makes a fresh pull parser from the kind-23 factory on every call, so parses don't share
     * parser state; a null encoding lets the parser detect it from the stream.
     */
    override fun parse(path: Uri, stream: SourceInputStream): Any {
        try {
            val factory = this.delegate as XmlPullParserFactory
            val newPullParser = factory.newPullParser()
            newPullParser.setInput(stream, null)
            return ManifestElementParser(path.toString()).parseElement(newPullParser)
        } catch (e: XmlPullParserException) {
            // Only XmlPullParserException is translated; any other exception from the element
            // parser propagates unchanged.
            throw ManifestParseException.malformed(e, null)
        }
    }

    override fun setRadius(radius: Float) {
        (this.delegate as CircleOptions).radius(radius.toDouble())
    }

    /**
     * This index always describes exactly one segment numbered 0 that starts at time 0 and spans
     * the whole period; for a 10_000_000 µs period, segment 0 starts at 0 and lasts 10_000_000 µs,
     * and segmentUri returns the same UriRange whatever number it is given.
     */
    override fun firstSegmentNum(): Long {
        return 0L
    }

    override fun setIcon(bitmapDescriptor: BitmapDescriptor?) {
        (this.delegate as MarkerOptions).icon(bitmapDescriptor)
    }

    /**
     * The count is 1 whatever the period length.
     */
    override fun segmentCount(periodDurationUs: Long): Long {
        return 1L
    }

    /**
     * Both arguments are ignored, so the single segment counts as available at any time.
     */
    override fun availableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 1L
    }

    override fun setInfoWindowEnable(enabled: Boolean) {
        (this.delegate as MarkerOptions).infoWindowEnable(enabled)
    }

    /**
     * Sends one gzip-compressed JSON body by POST and maps the outcome to an HttpResponse:
     * connection failures become 500, encoding or write failures become 400, 301, 302 and 307
     * carry the Location URL, other non-200 codes carry only the code, and 200 carries the wait
     * time parsed from the body.
     */
    fun uploadEvents(request: Any?): HttpResponse {
        val httpRequest = request as HttpRequest
        val backend = this.delegate as CctBackend
        TransportLog.debug("CctTransportBackend", "Making request to: %s", httpRequest.url)
        val httpURLConnection = httpRequest.url.openConnection() as HttpURLConnection
        // Connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        httpURLConnection.setConnectTimeout(30000)
        httpURLConnection.setReadTimeout(backend.readTimeout)
        httpURLConnection.setDoOutput(true)
        // Redirects are not followed automatically, so 301, 302 and 307 reach the check below and
        // the caller receives the Location URL instead.
        httpURLConnection.setInstanceFollowRedirects(false)
        httpURLConnection.setRequestMethod("POST")
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        // Matches the GZIPOutputStream wrapping below; sending the header without compressing the
        // body would make the body unreadable to the server.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = httpRequest.apiKey
        // The key header is added only when the request carries a key.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // Catch order matters: ConnectException and UnknownHostException are IOException
        // subclasses, so listing them after IOException would turn connection failures into 400
        // instead of 500.
        try {
            // Nested use blocks close the gzip stream before the connection stream, and closing
            // GZIPOutputStream is what writes the gzip trailer.
            httpURLConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    val config = backend.encoder.config as JsonEncoderConfig
                    // The writer takes its object encoders, value encoders, fallback encoder and
                    // null-skipping flag from the backend's JSON encoder config.
                    val jsonWriter = JsonEventWriter(
                        BufferedWriter(OutputStreamWriter(gzipStream)),
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    jsonWriter.write(httpRequest.body)
                    jsonWriter.finish()
                    // The BufferedWriter is never closed itself, so without this flush its
                    // buffered characters would be lost when the gzip stream closes.
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            // A synthetic response: no redirect URL and a wait time of 0.
            return HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: EncodeException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        }
        // The try block has ended, so an IOException thrown from here on is not mapped to a status
        // and reaches the caller.
        val responseCode = httpURLConnection.getResponseCode()
        val statusLine = "Status Code: " + responseCode
        Log.i("TransportRuntime." + "CctTransportBackend", statusLine)
        val contentTypeLine = "Content-Type: " + httpURLConnection.getHeaderField("Content-Type")
        Log.i("TransportRuntime." + "CctTransportBackend", contentTypeLine)
        val contentEncodingLine = "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding")
        Log.i("TransportRuntime." + "CctTransportBackend", contentEncodingLine)
        // Only these three codes count as redirects; a 303 or 308, for example, falls through to
        // the non-200 branch.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = httpURLConnection.getHeaderField("Location")
            return HttpResponse(responseCode, URL(headerField), 0L)
        }
        // Any other non-200 code, such as 503, returns without reading the body.
        if (responseCode != 200) {
            return HttpResponse(responseCode, null, 0L)
        }
        val inputStream = httpURLConnection.inputStream
        inputStream.use {
            val responseStream: InputStream =
                if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
            responseStream.use {
                // Success carries the server-supplied wait before the next request, in
                // milliseconds.
                val waitMillis = ResponseParser.readResponse(BufferedReader(InputStreamReader(responseStream))).nextRequestWaitMillis
                return HttpResponse(responseCode, null, waitMillis)
            }
        }
    }

    /**
     * Rejects an overlapping permission request by failing the pending platform result instead of
     * starting a second request.
     */
    override fun alreadyInProgress() {
        (this.delegate as PlatformResult).error("permissionRequestInProgress", "Another permission request is already in progress", null)
    }

    /**
     * Locks this adapter, because LinkedHashSet itself is not thread-safe and concurrent removals
     * could corrupt it.
     */
    @Synchronized
    fun removeRoute(route: ConnectionRoute) {
        (this.delegate as LinkedHashSet<Any?>).remove(route)
    }

    /**
     * 1920 px high with 24 px end padding gives 1896.
     */
    override fun parentEnd(): Int {
        val layoutManager = this.delegate as ListLayoutManager
        return layoutManager.heightPx - layoutManager.endPadding()
    }

    override fun build(registry: LoaderRegistry): Loader {
        // Kinds 3 to 5 return from inside their branches; any other kind falls through to a loader
        // built on the EncoderHolder that the one-argument constructor creates for kind 6.
        return when (this.kind) {
            3 -> {
                val assetManager = this.delegate as AssetManager
                // Passing this makes the adapter the AssetFetcherSource, so the loader later
                // obtains its fetchers from buildAssetFetcher.
                return LocalLoader(0, assetManager, this)
            }
            4 -> {
                // Kind 4 reuses whatever registered loader turns a Uri into an AssetFileDescriptor
                // and pairs it with the Resources held in delegate.
                val assetLoader = registry.loaderFor(Uri::class.java, AssetFileDescriptor::class.java)
                return LocalLoader(this.delegate as Resources, assetLoader)
            }
            5 -> {
                // This adapter becomes the UriFetcherSource, so a kind-5 instance must also hold
                // the ContentResolver that buildUriFetcher casts delegate to.
                return LocalUriLoader(this)
            }
            else -> DefaultModelLoader(this.delegate as EncoderHolder)
        }
    }

    override fun buildUriFetcher(uri: Uri): com.bumptech.glide.load.data.DataFetcher {
        return com.bumptech.glide.load.data.LocalUriFetcher(1, uri, this.delegate as ContentResolver)
    }

    override fun buildAssetFetcher(assetManager: AssetManager, path: String): com.bumptech.glide.load.data.DataFetcher {
        // Uses only its arguments, never delegate, so it works whatever delegate holds.
        return com.bumptech.glide.load.data.AssetPathFetcher(assetManager, path, 1)
    }

    override fun childAt(index: Int): View {
        return (this.delegate as ListLayoutManager).childAtIndex(index)
    }

    override fun childEnd(view: View): Int {
        // The child's outer edge includes its decoration inset and margin: bottom 300 with inset 4
        // and margin 8 gives 312.
        return view.bottom + (view.layoutParams as ListLayoutParams).decorInsets.bottom + (view.layoutParams as ListLayoutParams).bottomMargin
    }

    override fun setStrokeColor(color: Int) {
        (this.delegate as CircleOptions).strokeColor(color)
    }

    override fun complete(granted: Boolean) {
        (this.delegate as PlatformResult).success(granted)
    }

    override fun timeUs(segmentNum: Long): Long {
        return 0L
    }

    override fun setFillColor(color: Int) {
        (this.delegate as CircleOptions).fillColor(color)
    }

    override fun setStrokeDottedLineType(type: Int) {
        (this.delegate as CircleOptions).setStrokeDottedLineType(type)
    }

    override fun durationUs(segmentNum: Long, periodDurationUs: Long): Long {
        return periodDurationUs
    }

    override fun setDraggable(draggable: Boolean) {
        (this.delegate as MarkerOptions).draggable(draggable)
    }

    override fun setFlat(flat: Boolean) {
        (this.delegate as MarkerOptions).setFlat(flat)
    }

    override fun setAnchor(anchorU: Float, anchorV: Float) {
        (this.delegate as MarkerOptions).anchor(anchorU, anchorV)
    }

    override fun segmentNum(timeUs: Long, periodDurationUs: Long): Long {
        return 0L
    }

    override fun nextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return -9223372036854775807L
    }

    override fun segmentUri(segmentNum: Long): UriRange {
        return this.delegate as UriRange
    }

    // Big-endian: high byte first.
    override fun readUInt16(): Int {
        // Kotlin evaluates the left operand first, so bytes 0x12 then 0x34 give 0x1234, which is
        // 4660; end of stream on either read throws EndOfStreamException.
        return readUInt8().toInt().shl(8).or(readUInt8().toInt())
    }

    override fun setTitle(title: String) {
        (this.delegate as MarkerOptions).title(title)
    }

    override fun childStart(view: View): Int {
        // Mirror of childEnd: top 100 with inset 4 and margin 8 gives 88.
        return view.top - (view.layoutParams as ListLayoutParams).decorInsets.top - (view.layoutParams as ListLayoutParams).topMargin
    }

    override fun setPosition(latLng: LatLng?) {
        (this.delegate as MarkerOptions).position(latLng)
    }

    /**
     * A null holder target ends the call without any reply; kind 15 answers only
     * activateSystemCursor, and other method names get no reply at all, while other kinds send
     * notImplemented for unknown names.
     */
    override fun onMethodCall(call: PlatformCall, result: PlatformResult) {
        when (this.kind) {
            15 -> {
                val holder = this.delegate as PluginHolder
                if (holder.target == null) {
                    return
                }
                val method = call.method
                try {
                    if (method == "activateSystemCursor") {
                        // A missing "kind" entry passes null on; arguments that are not a HashMap
                        // throw here and end up in the outer catch as an "Unhandled error".
                        val cursorKind = (call.arguments as HashMap<*, *>)["kind"] as String?
                        try {
                            val cursorTarget = holder.target as PluginHolder
                            cursorTarget.activateCursor(cursorKind)
                        } catch (e: Exception) {
                            val errorMessage = "Error when setting cursors: " + e.message
                            (result as ReplyResult).error("error", errorMessage, null)
                            return
                        }
                        (result as ReplyResult).success(true)
                    }
                } catch (e: Exception) {
                    val errorMessage = "Unhandled error: " + e.message
                    (result as ReplyResult).error("error", errorMessage, null)
                }
            }
            else -> {
                val holder = this.delegate as PluginHolder
                if (holder.target == null) {
                    return
                }
                val method = call.method
                when (method) {
                    "Scribe.isFeatureAvailable" -> {
                        try {
                            // Below API 34 this answers false rather than an error; the &&
                            // short-circuits, so the stylus availability property is read only on
                            // API 34 or higher.
                            val scribe = holder.target as ScribePlugin
                            (result as ReplyResult).success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && scribe.inputMethodManager.isStylusHandwritingAvailable)
                        } catch (e: IllegalStateException) {
                            (result as ReplyResult).error("error", e.message, null)
                        }
                    }
                    "Scribe.startStylusHandwriting" -> {
                        // Starting handwriting needs only API 33, while the availability query
                        // below needs API 34.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            (result as ReplyResult).error("error", "Requires API level 33 or higher.", null)
                            return
                        }
                        try {
                            val scribe = holder.target as ScribePlugin
                            scribe.inputMethodManager.startStylusHandwriting(scribe.view)
                            (result as ReplyResult).success(null)
                        } catch (e: IllegalStateException) {
                            (result as ReplyResult).error("error", e.message, null)
                        }
                    }
                    "Scribe.isStylusHandwritingAvailable" -> {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            (result as ReplyResult).error("error", "Requires API level 34 or higher.", null)
                            return
                        }
                        try {
                            val scribe = holder.target as ScribePlugin
                            (result as ReplyResult).success(scribe.inputMethodManager.isStylusHandwritingAvailable)
                        } catch (e: IllegalStateException) {
                            (result as ReplyResult).error("error", e.message, null)
                        }
                    }
                    else -> (result as ReplyResult).notImplemented()
                }
            }
        }
    }

    /**
     * Completes with a copy, so later changes to the list the caller passed in do not alter the
     * completed value.
     */
    override fun onSuccess(result: Any?) {
        (this.delegate as ResultCompleter).complete(ArrayList(result as List<*>))
    }

    override fun setStrokeWidth(width: Float) {
        (this.delegate as CircleOptions).strokeWidth(width)
    }

    override fun firstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 0L
    }

    override fun parentStart(): Int {
        return (this.delegate as ListLayoutManager).startPadding()
    }

    /**
     * Keeps reading until byteCount bytes are in or the stream ends; with byteCount 10 and reads
     * of 6 then -1 it returns 6, and with byteCount 0 the loop never runs, so it returns 0 without
     * throwing.
     */
    override fun read(buffer: ByteArray, byteCount: Int): Int {
        var total: Int = 0
        var count: Int = 0
        while (total < byteCount) {
            val stream = this.delegate as InputStream
            count = stream.read(buffer, total, byteCount - total)
            if (count == -1) {
                break
            }
            total += count
        }

        // The stream ending before any byte arrived is an error; a short read after some bytes is
        // not.
        if (total == 0 && count == -1) {
            throw EndOfStreamException()
        }
        return total
    }

    override fun setAlpha(alpha: Float) {
        (this.delegate as MarkerOptions).alpha(alpha)
    }

    /**
     * Both sinks share this setter, so kind 27 goes to the circle options and every other kind is
     * treated as a marker.
     */
    override fun setVisible(visible: Boolean) {
        when (this.kind) {
            27 -> (this.delegate as CircleOptions).visible(visible)
            else -> (this.delegate as MarkerOptions).visible(visible)
        }
    }

    /**
     * Returns how many bytes were actually skipped: asking for 100 when only 70 remain returns 70,
     * and a negative request returns 0 without touching the stream.
     */
    override fun skip(total: Long): Long {
        if (total < 0) {
            return 0L
        }
        var remaining = total
        while (remaining > 0) {
            val stream = this.delegate as InputStream
            val skipped: Long = stream.skip(remaining)
            if (skipped > 0) {
                remaining -= skipped
                continue
            }
            // skip() made no progress: read one byte to detect the end of the stream.
            if (stream.read() == -1) {
                break
            }
            remaining--
        }
        return total - remaining
    }

    override fun setRotateAngle(angle: Float) {
        (this.delegate as MarkerOptions).rotateAngle(angle)
    }

    override fun readUInt8(): Short {
        // read returns 0 to 255 or -1, so the Short result is never negative.
        val value: Int = (this.delegate as InputStream).read()
        if (value == -1) {
            throw EndOfStreamException()
        }
        return value.toShort()
    }

    /**
     * A timeout fails the completer, but any other error completes it with an empty list, so
     * callers cannot tell other failures apart from an empty result.
     */
    override fun onFailure(error: Throwable) {
        val completer = this.delegate as ResultCompleter
        if (error is TimeoutException) {
            completer.fail(error)
        } else {
            completer.complete(Collections.emptyList<Any?>())
        }
    }

    override fun setSnippet(snippet: String) {
        (this.delegate as MarkerOptions).snippet(snippet)
    }

    override fun setCenter(latLng: LatLng?) {
        (this.delegate as CircleOptions).center(latLng)
    }

    override fun setZIndex(zIndex: Float) {
        (this.delegate as MarkerOptions).zIndex(zIndex)
    }

    /**
     * Quietly does nothing when delegate is null; flags 0 request no special hide behaviour.
     */
    fun hideKeyboard() {
        val view: View = this.delegate as View? ?: return
        val context = view.getContext()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Switches input to a framework client: the listener is removed from the old editable before
     * it is replaced and added to the new one at the end, and restartInputPending forces
     * updateEditingState to restart the input method on its next call.
     */
    fun startTextInput(clientId: Int, configuration: InputConfiguration) {
        val plugin = this.delegate as TextInputPlugin
        plugin.notifyViewExited()
        plugin.configuration = configuration
        plugin.inputTarget = EditTarget(InputTargetType.FRAMEWORK_CLIENT, clientId)
        plugin.editable.removeListener(plugin)
        // The new editable starts from the autofill edit state when the configuration has
        // autofill, otherwise from null.
        plugin.editable = ListenableEditingState(configuration.autofill?.editState, plugin.view)
        plugin.updateAutofillConfiguration(configuration)
        plugin.restartInputPending = true
        if (plugin.inputTarget.targetType === InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW) {
            plugin.inputConnectionLocked = false
        }
        // Cleared so earlier bounds are not applied to the new client before updateEditableBounds
        // runs again.
        plugin.editableBounds = null
        plugin.editable.addListener(plugin)
    }

    /**
     * bounds holds minX, maxX, minY, maxY, matching the Rect built below; all four start at the
     * origin's projected point (transform[12]/transform[15], transform[13]/transform[15]), then
     * the other three corners of the width-by-height box are passed to the accumulator.
     */
    fun updateEditableBounds(width: Double, height: Double, transform: DoubleArray) {
        val plugin = this.delegate as TextInputPlugin
        val bounds = DoubleArray(4)
        val isAffine =
            transform.get(3) == 0.0 && transform.get(7) == 0.0 && transform.get(15) == 1.0
        bounds[1] = transform.get(12) / transform.get(15)
        bounds[0] = bounds[1]
        bounds[3] = transform.get(13) / transform.get(15)
        bounds[2] = bounds[3]
        val accumulator = BoundsAccumulator(isAffine, transform, bounds)
        accumulator.include(width, 0.0)
        accumulator.include(width, height)
        accumulator.include(0.0, height)
        val density = plugin.view.getContext().getResources().getDisplayMetrics().density.toDouble()
        // Left and top are truncated while right and bottom are rounded up: bounds of 10.4, 110.4,
        // 20.0, 70.0 at density 2 give Rect(20, 40, 221, 140); toInt truncates toward zero, so a
        // negative left of -1.5 becomes -1.
        plugin.editableBounds = Rect(
            (bounds[0] * density).toInt(),
            (bounds[2] * density).toInt(),
            ceil(bounds[1] * density).toInt(),
            ceil(bounds[3] * density).toInt()
        )
    }

    /**
     * Compares the old and new composing regions and restarts the input method only when the
     * composing text differs or a restart was already pending; the new state is stored and applied
     * to the editable before any restart.
     */
    fun updateEditingState(state: EditingState) {
        val plugin = this.delegate as TextInputPlugin
        val view = plugin.view
        if (!plugin.restartInputPending) {
            val lastState = plugin.lastEditingState
            if (lastState != null) {
                val start = lastState.composingStart
                // With no previous composing region, or an empty one, restartInputPending stays
                // false, so no restart happens.
                if (start >= 0) {
                    val end = lastState.composingEnd
                    if (end > start) {
                        val length = end - start
                        val newEnd = state.composingEnd
                        val newStart = state.composingStart
                        // Input restarts unless the composing text is unchanged.
                        var changed = true
                        // Equal lengths are checked character by character: old "ab" at 3 to 5 and
                        // new "ab" at 0 to 2 match, so no restart, while "ab" against "ac"
                        // restarts.
                        if (length == newEnd - newStart) {
                            changed = false
                            for (i in 0..<length) {
                                if (lastState.text.get(i + start) != state.text.get(i + newStart)) {
                                    changed = true
                                    break
                                }
                            }
                        }
                        plugin.restartInputPending = changed
                    }
                }
            }
        }
        plugin.lastEditingState = state
        plugin.editable.setEditingState(state)
        if (plugin.restartInputPending) {
            plugin.inputMethodManager.restartInput(view)
            // Cleared right after the restart, so the following update compares composing regions
            // again.
            plugin.restartInputPending = false
        }
    }

    fun setPlatformViewFocus(platformViewId: Int, usesVirtualDisplay: Boolean) {
        val plugin = this.delegate as TextInputPlugin
        // Virtual-display views take focus on the Flutter view and restart input at once, clearing
        // any pending restart; physical-display views only drop the last input connection and do
        // not restart.
        if (usesVirtualDisplay) {
            val view = plugin.view
            view.requestFocus()
            plugin.inputTarget = EditTarget(InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW, platformViewId)
            plugin.inputMethodManager.restartInput(view)
            plugin.restartInputPending = false
        } else {
            plugin.inputTarget = EditTarget(InputTargetType.PHYSICAL_DISPLAY_PLATFORM_VIEW, platformViewId)
            plugin.lastInputConnection = null
        }
    }

    /**
     * Picks a target view: the delegate itself when it edits text or is in edit mode, otherwise
     * the currently focused view in its hierarchy, and as a last resort the window's content view;
     * a null delegate does nothing.
     */
    fun focusEditableView() {
        val view = this.delegate as View? ?: return
        var target: View? = null
        if (view.isInEditMode || view.onCheckIsTextEditor()) {
            view.requestFocus()
            target = view
        } else {
            val rootView = view.getRootView()
            val focus = rootView.findFocus()
            if (focus != null) {
                target = focus
            }
        }
        if (target == null) {
            val rootView = view.getRootView()
            val content = rootView.findViewById<View>(android.R.id.content)
            if (content != null) {
                target = content
            }
        }
        // The task is posted only when the chosen view's window has focus; otherwise nothing runs.
        if (target != null && target.hasWindowFocus()) {
            target.post(ViewTask(target, 28))
        }
    }
}
