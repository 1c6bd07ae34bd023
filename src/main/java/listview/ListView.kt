package listview

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Tells where a list's parent and its children start and end along the list.
 */
interface ChildBoundsCallback {
    fun parentStart(): Int

    fun parentEnd(): Int

    fun childAt(index: Int): View

    fun childStart(view: View): Int

    fun childEnd(view: View): Int
}

/**
 * Lays out the children of [group], a vertical list: its start is the top and its end the bottom.
 */
class ListLayoutManager(private val group: ViewGroup) {
    val heightPx: Int
        get() = group.height

    fun startPadding(): Int = group.paddingTop

    fun endPadding(): Int = group.paddingBottom

    fun childAtIndex(index: Int): View = group.getChildAt(index)
}

/**
 * A list child's margins, and [decorInsets]: the space item decorations add around it.
 */
class ListLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    val decorInsets = Rect()
}
