package routes

/**
 * A way to reach a server, by host and port. Routes with the same values are equal.
 */
data class ConnectionRoute(val host: String, val port: Int)
