// Stand-in for the host's text-input plugin and its editable state, which no registry here serves:
// they hold the fields that text input sets, and leave out the host's autofill work.
package io.flutter.plugin.editing

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager

import targets.EditTarget

import textinput.EditingState
import textinput.InputConfiguration

/**
 * Where text input goes.
 */
enum class i_2 {
    FRAMEWORK_CLIENT,
    VIRTUAL_DISPLAY_PLATFORM_VIEW,
    PHYSICAL_DISPLAY_PLATFORM_VIEW
}

/**
 * The editable text of [view], starting at [state], and the plugins that listen to it.
 */
class f_2(var state: EditingState?, val view: View) {
    val listeners = ArrayList<j_2>()

    fun a(listener: j_2) {
        listeners.add(listener)
    }

    fun e(listener: j_2) {
        listeners.remove(listener)
    }

    fun f(state: EditingState) {
        this.state = state
    }
}

/**
 * The text-input plugin of view [a]: [b] its input method manager, [e] the input target, [f] the
 * client's configuration, [h] the editable state, [i] a pending input restart, [j] the last input
 * connection, [m] the editable bounds in px, [o] the last editing state, [p] whether the input
 * connection is locked.
 */
class j_2(val a: View) {
    val b = a.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var e = EditTarget(i_2.FRAMEWORK_CLIENT, 0)
    var f: InputConfiguration? = null
    var h = f_2(null, a)
    var i = false
    var j: InputConnection? = null
    var m: Rect? = null
    var o: EditingState? = null
    var p = false

    // The host's autofill work, left out of this stand-in.
    fun d() {
    }

    // The host's autofill work, left out of this stand-in.
    fun e(configuration: InputConfiguration) {
    }
}
