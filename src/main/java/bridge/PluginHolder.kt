package bridge

import android.view.PointerIcon
import android.view.View

/**
 * Holds a plugin's [target]: another holder, the stylus plugin, or a view.
 */
class PluginHolder(val target: Any?) {
    /**
     * Sets the target view's pointer icon to the system cursor that [kind] names; names without a
     * twin get the arrow. A target that is not a view throws.
     */
    fun activateCursor(kind: String?) {
        val view = target as View
        view.pointerIcon = PointerIcon.getSystemIcon(view.context, CURSORS[kind] ?: PointerIcon.TYPE_ARROW)
    }

    private companion object {
        val CURSORS = mapOf(
            "basic" to PointerIcon.TYPE_ARROW,
            "click" to PointerIcon.TYPE_HAND,
            "forbidden" to PointerIcon.TYPE_NO_DROP,
            "grab" to PointerIcon.TYPE_GRAB,
            "help" to PointerIcon.TYPE_HELP,
            "none" to PointerIcon.TYPE_NULL,
            "precise" to PointerIcon.TYPE_CROSSHAIR,
            "text" to PointerIcon.TYPE_TEXT,
            "wait" to PointerIcon.TYPE_WAIT
        )
    }
}
