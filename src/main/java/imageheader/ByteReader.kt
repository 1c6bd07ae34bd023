package imageheader

import java.io.IOException

/**
 * Reads the bytes of an image header; multi-byte values are big-endian.
 */
interface ByteReader {
    fun readUInt16(): Int

    fun readUInt8(): Short

    /**
     * Reads up to [byteCount] bytes into [buffer] and returns how many arrived.
     */
    fun read(buffer: ByteArray, byteCount: Int): Int

    /**
     * Skips up to [total] bytes and returns how many were skipped.
     */
    fun skip(total: Long): Long
}

/**
 * Thrown when a read finds the stream already at its end.
 */
class EndOfStreamException : IOException("Unexpectedly reached the end of the stream")
