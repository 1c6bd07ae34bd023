package channel

/**
 * One call that the platform side of a channel receives.
 */
class PlatformCall(val method: String, val arguments: Any?)

interface PlatformCallHandler {
    fun onMethodCall(call: PlatformCall, result: PlatformResult)
}

/**
 * The reply to a [PlatformCall]; the caller hands it in.
 */
interface PlatformResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
}
