package futures

/**
 * Receives the outcome of an asynchronous call.
 */
interface ResultCallback {
    fun onSuccess(obj: Any?)

    fun onFailure(th: Throwable)
}
