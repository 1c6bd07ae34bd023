package futures

/**
 * Receives the outcome of an asynchronous call.
 */
interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onFailure(error: Throwable)
}
