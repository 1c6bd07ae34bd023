/*
 * Checks the reply roles of DelegatingAdapter, each chosen by the object it wraps and a kind
 * number. A ResultCompleter under kind 0 acts as a future callback. A PluginHolder under kind 15
 * answers the mouse cursor channel, and under kind 0 the Scribe channel. A ReplyResult under kind
 * 0 answers a notification permission request. Replies land in a RecordingResult as one string
 * each, so every test compares a plain list.
 */
package app.adapter

import android.content.Context
import android.view.PointerIcon
import android.view.View
import android.view.inputmethod.InputMethodManager

import bridge.PluginHolder

import channel.PlatformCall

import completion.ResultCompleter

import io.flutter.plugin.editing.ScribePlugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import support.ReplyResult

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    /** Records each reply as one line. */
    class RecordingResult : ReplyResult {
        /**
         * Replies keep their call order, and several calls may share one recorder.
         */
        val replies = ArrayList<String>()

        override fun success(result: Any?) {
            replies.add("success $result")
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            // The details are left out, so a check covers only the code and the message.
            replies.add("$errorCode: $errorMessage")
        }

        override fun notImplemented() {
            replies.add("notImplemented")
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The target is wrapped in a second PluginHolder, since a holder may hold another holder; the
     * call's arguments are a map with the cursor name under "kind".
     */
    private fun setCursor(target: Any?, kind: String) = RecordingResult().also {
        DelegatingAdapter(PluginHolder(target), 15).onMethodCall(PlatformCall("activateSystemCursor", hashMapOf("kind" to kind)), it)
    }

    @Test
    fun futureCallbackCompletesWithACopyOfTheList() {
        val completer = ResultCompleter()
        val list = listOf("a", "b")
        DelegatingAdapter(completer, 0).onSuccess(list)
        // The future gets an equal list but not the same instance, so the adapter hands on a copy.
        assertEquals(list, completer.future.get())
        assertNotSame(list, completer.future.get())
    }

    @Test
    fun futureCallbackFailsOnlyOnATimeout() {
        val timedOut = ResultCompleter()
        // Only a TimeoutException fails the future, so get throws ExecutionException; any other
        // failure completes it with an empty list.
        DelegatingAdapter(timedOut, 0).onFailure(TimeoutException("late"))
        assertThrows(ExecutionException::class.java) { timedOut.future.get() }
        val failed = ResultCompleter()
        DelegatingAdapter(failed, 0).onFailure(IllegalStateException("broken"))
        assertEquals(emptyList<Any?>(), failed.future.get())
    }

    @Test
    fun mouseCursorChannelSetsTheSystemPointerIcon() {
        val view = View(context)
        // "click" maps to TYPE_HAND in PluginHolder's table, and a cursor that was set replies
        // true.
        assertEquals(listOf("success true"), setCursor(PluginHolder(view), "click").replies)
        assertEquals(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND), view.pointerIcon)
    }

    @Test
    fun mouseCursorChannelRepliesAnErrorOrNothingWithoutATarget() {
        // A target that is not a view makes activateCursor throw, which comes back as an error
        // with code "error"; a null target gives no reply at all.
        val failed = setCursor(PluginHolder("not a view"), "basic").replies.single()
        assertTrue(failed, failed.startsWith("error: Error when setting cursors: "))
        assertEquals(emptyList<String>(), setCursor(null, "basic").replies)
    }

    @Test
    fun scribeChannelRepliesPerMethod() {
        val view = View(context)
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The expected answer is read from the same manager, so the test holds whether or not the
        // shadow reports handwriting as available.
        val available = inputMethodManager.isStylusHandwritingAvailable
        val channel = DelegatingAdapter(PluginHolder(ScribePlugin(inputMethodManager, view)), 0)
        val result = RecordingResult()
        for (method in listOf("isFeatureAvailable", "isStylusHandwritingAvailable", "startStylusHandwriting", "unknown")) {
            channel.onMethodCall(PlatformCall("Scribe.$method", null), result)
        }
        // Both availability queries reply with the manager's answer, the start call replies null,
        // and a method the channel does not know replies notImplemented.
        assertEquals(listOf("success $available", "success $available", "success null", "notImplemented"), result.replies)
        // The shadow records each view that handwriting was started for; exactly one start went
        // through.
        assertEquals(listOf(view), shadowOf(inputMethodManager).stylusHandwritingViews)
    }

    @Test
    fun notificationPermissionReplyPassesTheGrantOrTheBusyError() {
        val result = RecordingResult()
        DelegatingAdapter(result, 0).complete(true)
        // A grant is passed on as success, and a busy request becomes the
        // permissionRequestInProgress error.
        DelegatingAdapter(result, 0).alreadyInProgress()
        assertEquals(listOf("success true", "permissionRequestInProgress: Another permission request is already in progress"), result.replies)
    }
}
