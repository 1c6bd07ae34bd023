package support

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import channel.PlatformResult

/**
 * A reply that can also say the method is not implemented; the caller hands it in.
 */
interface ReplyResult : PlatformResult {
    fun notImplemented()
}

/**
 * Work posted to [view]'s queue, chosen by [kind]. Kind 28 shows the soft keyboard for the view.
 */
class ViewTask(private val view: View, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            28 -> {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, 0)
            }
        }
    }
}
