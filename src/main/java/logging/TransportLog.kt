package logging

import android.util.Log

/**
 * Logs under the `TransportRuntime.` tag prefix that the upload's own Log calls use.
 */
object TransportLog {
    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        Log.d("TransportRuntime.$tag", String.format(format, *args))
    }
}
