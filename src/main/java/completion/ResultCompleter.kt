package completion

import java.util.concurrent.CompletableFuture

/**
 * Completes [future] once, with a value or a failure; later calls are ignored.
 */
class ResultCompleter {
    val future = CompletableFuture<Any?>()

    fun complete(value: Any?) {
        future.complete(value)
    }

    fun fail(error: Throwable) {
        future.completeExceptionally(error)
    }
}
