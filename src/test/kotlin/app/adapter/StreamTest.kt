/*
 * Checks three roles of DelegatingAdapter. An InputStream under kind 0 acts as a big-endian
 * ByteReader, a UriRange under kind 0 as a SegmentIndex of a single segment, and kind 23 as a
 * StreamParser that turns manifest XML into a StreamManifest tree. The tests cover values read
 * from a stream that trickles bytes, the stream's end, segment arithmetic over a period, and both
 * good and malformed manifests.
 */
package app.adapter

import android.net.Uri

import imageheader.EndOfStreamException

import manifest.StreamManifest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import parsing.ManifestParseException

import ranges.UriRange

import upstream.SourceInputStream

import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class StreamTest {
    /**
     * Each int is narrowed to a byte, so 255 would be stored as -1.
     */
    private fun reader(vararg bytes: Int) = DelegatingAdapter(ByteArrayInputStream(ByteArray(bytes.size) { bytes[it].toByte() }), 0)

    /**
     * The URI given here comes back as every element's location.
     */
    private fun parse(xml: String) = DelegatingAdapter(23).parse(Uri.parse("https://media.test/a.mpd"), SourceInputStream(xml.byteInputStream()))

    @Test
    fun headerByteReaderReadsBigEndianValues() {
        // This stream hands out one byte a read and skips nothing, as a slow source may.
        val trickle = object : ByteArrayInputStream(byteArrayOf(1, 2, -1, 0x10, 0x20, 0x30)) {
            // One byte per read and no skipping make the reader loop: bytes 1 and 2 give 1 * 256 +
            // 2 = 258, and -1 reads as the unsigned 255.
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 1))
            override fun skip(n: Long) = 0L
        }
        val reader = DelegatingAdapter(trickle, 0)
        assertEquals(258, reader.readUInt16())
        assertEquals(255.toShort(), reader.readUInt8())
        // skip still returns 1 although the stream skips nothing, so the reader must skip by
        // reading; it passes over 0x10.
        assertEquals(1L, reader.skip(1))
        val buffer = ByteArray(2)
        assertEquals(2, reader.read(buffer, 2))
        assertEquals(listOf<Byte>(0x20, 0x30), buffer.toList())
    }

    @Test
    fun byteReaderStopsAtTheEndOfTheStream() {
        assertThrows(EndOfStreamException::class.java) { reader(1).readUInt16() }
        val shortRead = reader(7, 8)
        assertEquals(2, shortRead.read(ByteArray(4), 4))
        // A short read returns the 2 bytes that were there; the next read finds the end and throws
        // rather than returning -1.
        assertThrows(EndOfStreamException::class.java) { shortRead.read(ByteArray(4), 4) }
        // A skip past the end returns only the bytes that were there, and a negative count skips
        // nothing.
        assertEquals(3L, reader(1, 2, 3).skip(10))
        assertEquals(0L, reader(1, 2, 3).skip(-5))
    }

    @Test
    fun singleSegmentIndexSpansThePeriod() {
        val range = UriRange("https://media.test/video.mp4", 0, 4096)
        val index = DelegatingAdapter(range, 0)
        val segment = index.segmentNum(45_000_000L, 60_000_000L)
        // A time 45 s into a 60 s period falls in segment 0, the only one, which starts at 0 and
        // lasts the whole period.
        assertEquals(listOf(0L, 1L, 0L, 60_000_000L), listOf(segment, index.segmentCount(60_000_000L), index.timeUs(segment), index.durationUs(segment, 60_000_000L)))
        assertSame(range, index.segmentUri(segment))
    }

    @Test
    fun manifestParserBuildsTheElementTree() {
        val manifest = parse("""<?xml version="1.0"?><MPD type="static"><Period id="p1"><BaseURL>v.mp4</BaseURL></Period></MPD>""") as StreamManifest
        assertEquals("MPD", manifest.name)
        assertEquals(mapOf("type" to "static"), manifest.attributes)
        assertEquals("https://media.test/a.mpd", manifest.location)
        val period = manifest.children.single()
        assertEquals(mapOf("id" to "p1"), period.attributes)
        // BaseURL's text comes back without surrounding whitespace.
        assertEquals("v.mp4", period.children.single().text)
    }

    @Test
    fun malformedManifestThrowsManifestParseException() {
        // A closing tag that does not match its opening tag fails the parse, and the failure
        // surfaces as ManifestParseException.
        assertThrows(ManifestParseException::class.java) { parse("<MPD><Period></MPD>") }
    }
}
