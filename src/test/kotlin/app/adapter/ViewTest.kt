package app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.flutter.plugin.editing.InputTargetType
import io.flutter.plugin.editing.TextInputPlugin

import listview.ListLayoutManager
import listview.ListLayoutParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

import textinput.EditingState
import textinput.InputConfiguration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ViewTest.RestartCountingShadow::class])
class ViewTest {
    /** Counts input restarts, which the plain shadow drops. */
    @Implements(InputMethodManager::class)
    class RestartCountingShadow : ShadowInputMethodManager() {
        @Implementation
        override fun restartInput(view: View) {
            // The plain shadow would drop the call. Here each restart bumps a static count that
            // tests read afterwards.
            restarts++
        }

        companion object {
            /**
             * This counter is shared across test instances, so a test must reset it through
             * `client()` before it counts.
             */
            var restarts = 0
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val keyboard = shadowOf(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

    private fun focusedEditText(): EditText {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val editText = EditText(controller.get())
        controller.get().setContentView(editText)
        // Window focus is what lets the keyboard show. The test without it expects the keyboard to
        // stay hidden.
        controller.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        return editText
    }

    private fun client(): Pair<TextInputPlugin, DelegatingAdapter> {
        RestartCountingShadow.restarts = 0
        val plugin = TextInputPlugin(focusedEditText())
        return plugin to DelegatingAdapter(plugin, 0)
    }

    @Test
    fun listChildBoundsCountPaddingMarginsAndDecorations() {
        // Like a real list, this one places its children itself.
        val list = object : ViewGroup(context) {
            // An empty onLayout keeps the child at the bounds that `child.layout` sets by hand.
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
        }
        list.setPadding(0, 24, 0, 24)
        val child = View(context)
        list.addView(child, ListLayoutParams(1032, 400).apply { topMargin = 16; bottomMargin = 16; decorInsets.set(0, 8, 0, 8) })
        list.layout(0, 0, 1080, 1920)
        child.layout(24, 100, 1056, 500)
        val bounds = DelegatingAdapter(ListLayoutManager(list), 0)
        assertSame(child, bounds.childAt(0))
        // The bounds are vertical. parentStart is the top padding, 24, and parentEnd is 1920 - 24
        // = 1896. childStart is the top 100 minus margin 16 minus decor 8 = 76. childEnd is the
        // bottom 500 plus 16 plus 8 = 524.
        assertEquals(listOf(24, 1896, 76, 524), listOf(bounds.parentStart(), bounds.parentEnd(), bounds.childStart(child), bounds.childEnd(child)))
    }

    @Test
    fun softKeyboardShowsForTheFocusedEditorAndHides() {
        val editText = focusedEditText()
        DelegatingAdapter(editText, 0).focusEditableView()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editText.isFocused && keyboard.isSoftInputVisible)
        DelegatingAdapter(editText, 0).hideKeyboard()
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun softKeyboardStaysHiddenWithoutWindowFocus() {
        // This EditText is in no focused window, so the keyboard request is expected to leave it
        // hidden.
        DelegatingAdapter(EditText(context), 0).focusEditableView()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun textInputClientStartsAndPushesTheEditingState() {
        val (plugin, client) = client()
        val configuration = InputConfiguration(InputConfiguration.Autofill(EditingState("draft", -1, -1)))
        // Bounds are set in advance so the test can check that startTextInput clears them.
        plugin.editableBounds = Rect(1, 1, 2, 2)
        client.startTextInput(7, configuration)
        assertSame(configuration, plugin.configuration)
        assertEquals(InputTargetType.FRAMEWORK_CLIENT to 7, plugin.inputTarget.targetType to plugin.inputTarget.id)
        assertEquals("draft", plugin.editable.state!!.text)
        // The plugin must be registered exactly once as a listener of its new editable.
        assertEquals(listOf(plugin), plugin.editable.listeners)
        assertNull(plugin.editableBounds)

        val state = EditingState("typed", 0, 5)
        client.updateEditingState(state)
        assertSame(state, plugin.editable.state)
        // Only one restart is counted in total across startTextInput and updateEditingState.
        assertEquals(1, RestartCountingShadow.restarts)
    }

    @Test
    fun textInputRestartsOnlyWhenTheComposingTextChanges() {
        val (plugin, client) = client()
        // The last state's composing range 3 to 5 of "xyzab" is "ab". The new state composes "ab"
        // over 0 to 2, so no restart follows. "ac" differs, so it restarts once.
        plugin.lastEditingState = EditingState("xyzab", 3, 5)
        client.updateEditingState(EditingState("ab", 0, 2))
        assertEquals(0, RestartCountingShadow.restarts)
        client.updateEditingState(EditingState("ac", 0, 2))
        assertEquals(1, RestartCountingShadow.restarts)
    }

    @Test
    fun editableBoundsFollowTheTransform() {
        val (plugin, client) = client()
        val density = context.resources.displayMetrics.density.toDouble()
        // The matrix starts as the identity, whose diagonal sits at indices 0, 5, 10 and 15.
        // Indices 12 and 13 hold the x and y translation, and index 3 adds x times that value to
        // w.
        fun matrix(vararg entries: Pair<Int, Double>) = DoubleArray(16) { if (it % 5 == 0) 1.0 else 0.0 }.also { m -> entries.forEach { m[it.first] = it.second } }
        client.updateEditableBounds(100.0, 50.0, matrix(12 to 10.5, 13 to 20.0))
        // A 100 by 50 box moved by (10.5, 20) spans 10.5 to 110.5 and 20 to 70, scaled to px.
        // Left, top and bottom are truncated and right is rounded up, so at density 1 this is
        // Rect(10, 20, 111, 70).
        assertEquals(Rect((10.5 * density).toInt(), (20 * density).toInt(), Math.ceil(110.5 * density).toInt(), (70 * density).toInt()), plugin.editableBounds)
        // Perspective on x: w = 1 + x / 100 halves the far edge.
        client.updateEditableBounds(100.0, 50.0, matrix(3 to 0.01))
        // The corners map to (0,0), (0,50), (50,0) and (50,25), so the bounding box is 0 to 50 on
        // both axes, times density.
        assertEquals(Rect(0, 0, (50 * density).toInt(), (50 * density).toInt()), plugin.editableBounds)
    }

    @Test
    fun platformViewFocusDependsOnTheDisplay() {
        val (plugin, client) = client()
        // With true, the target becomes a virtual display platform view, the plugin's view takes
        // focus and input restarts once.
        client.setPlatformViewFocus(3, true)
        assertEquals(InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW, plugin.inputTarget.targetType)
        assertTrue(plugin.view.isFocused)
        assertEquals(1, RestartCountingShadow.restarts)
        // With false, the target becomes a physical display platform view with id 4, and no
        // further restart is counted.
        client.setPlatformViewFocus(4, false)
        assertEquals(InputTargetType.PHYSICAL_DISPLAY_PLATFORM_VIEW to 4, plugin.inputTarget.targetType to plugin.inputTarget.id)
        assertEquals(1, RestartCountingShadow.restarts)
    }
}
