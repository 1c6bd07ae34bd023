// Stand-in for the host's stylus (Scribe) plugin, which no registry here serves: it only holds what
// the Scribe channel uses.
package io.flutter.plugin.editing

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Holds the input method manager and the [view] that takes stylus handwriting.
 */
class ScribePlugin(val inputMethodManager: InputMethodManager, val view: View)
