// Stand-in for the stylus plugin's holder, which no registry here serves: it only holds what the
// Scribe channel uses.
package com.amap.api.mapcore.util

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Holds [b], the input method manager, and [c], the view that takes stylus handwriting.
 */
class J0_2(val b: InputMethodManager, val c: View)
