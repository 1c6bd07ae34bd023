package encoders

/**
 * A value that no encoder can write.
 */
class EncodeException(message: String) : RuntimeException(message)
