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
enum class InputTargetType {
    FRAMEWORK_CLIENT,
    VIRTUAL_DISPLAY_PLATFORM_VIEW,
    PHYSICAL_DISPLAY_PLATFORM_VIEW
}

/**
 * The editable text of [view], starting at [state], and the plugins that listen to it.
 */
class ListenableEditingState(var state: EditingState?, val view: View) {
    val listeners = ArrayList<TextInputPlugin>()

    fun addListener(listener: TextInputPlugin) {
        listeners.add(listener)
    }

    fun removeListener(listener: TextInputPlugin) {
        listeners.remove(listener)
    }

    fun setEditingState(state: EditingState) {
        this.state = state
    }
}

/**
 * The text-input plugin of [view]; [editableBounds] are in px.
 */
class TextInputPlugin(val view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var inputTarget = EditTarget(InputTargetType.FRAMEWORK_CLIENT, 0)
    var configuration: InputConfiguration? = null
    var editable = ListenableEditingState(null, view)
    var restartInputPending = false
    var lastInputConnection: InputConnection? = null
    var editableBounds: Rect? = null
    var lastEditingState: EditingState? = null
    var inputConnectionLocked = false

    // The host's autofill work, left out of this stand-in.
    fun notifyViewExited() {
    }

    // The host's autofill work, left out of this stand-in.
    fun updateAutofillConfiguration(configuration: InputConfiguration) {
    }
}
