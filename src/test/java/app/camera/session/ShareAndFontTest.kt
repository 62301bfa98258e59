/*
 * Drives the share method-call handler through ServiceHolder, records each answer in an Answers
 * list, and checks what would be shared by reading the chooser intent from Robolectric's shadow.
 * ShareResultManager holds the callback of the share in progress. A later share first answers the
 * earlier one with the unavailable result and then takes its place. A failed share resets the
 * manager to available with no callback. A second holder hands font results to a TypefaceCallback
 * only through the Executor it is given.
 */
package app.camera.session

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri

import java.util.concurrent.Executor

import androidx.camera.core.impl.u_2
import api.TypefaceCallback
import fonts.FontResult
import handlers.ShareHandler
import results.CallResult
import shareresult.ShareResultManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareAndFontTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = ShareResultManager()
    private val holder = ServiceHolder(ShareHandler(context), manager)

    /** Records what the channel's host is answered. */
    class Answers : CallResult {
        // Each answer is stored as one string, such as "error Share failed", so a test can compare
        // the whole sequence at once.
        val calls = ArrayList<String>()

        override fun success(result: Any?) { calls.add("success $result") }

        override fun error(code: String, message: String?, details: Any?) { calls.add("error $code") }

        override fun notImplemented() { calls.add("notImplemented") }
    }

    /**
     * Wraps the method name and arguments in u_2 and passes a fresh Answers. The Answers is
     * returned so a test can check its calls or compare it with manager.callback.
     */
    private fun share(method: String, arguments: Any): Answers = Answers().also { holder.handleShareCall(u_2(method, arguments), it) }

    private fun shared(): Intent {
        // Takes the next started activity, checks that it is a chooser, and unwraps the intent it
        // carries in EXTRA_INTENT.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun shareCallsStartTheChooser() {
        // A text share builds an ACTION_SEND intent with text and subject. Its Answers stays
        // registered as the manager's callback until the share ends.
        val first = share("share", mapOf("text" to "hello", "subject" to "hi"))
        val text = shared()
        assertEquals(Intent.ACTION_SEND, text.action)
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_SUBJECT))
        assertSame(first, manager.callback)

        share("shareUri", mapOf("uri" to "https://example.com"))
        assertEquals("https://example.com", shared().getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("success dev.fluttercommunity.plus/share/unavailable"), first.calls)

        share("shareFiles", mapOf("paths" to listOf("/a.png"), "mimeTypes" to listOf("image/png")))
        val one = shared()
        assertEquals(Intent.ACTION_SEND to "image/png", one.action to one.type)
        assertEquals(Uri.parse("file:///a.png"), one.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        share("shareFiles", mapOf("paths" to listOf("/a.png", "/b.txt"), "mimeTypes" to listOf("image/png", "text/plain")))
        val many = shared()
        assertEquals(Intent.ACTION_SEND_MULTIPLE to "*/*", many.action to many.type)
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)
    }

    @Test
    fun unknownFailedAndMalformedCalls() {
        // Unknown methods answer notImplemented, and a share with no text answers error Share
        // failed. Arguments that aren't a map make handleShareCall throw IllegalArgumentException.
        assertEquals(listOf("notImplemented"), share("print", mapOf<String, Any>()).calls)
        assertEquals("error Share failed", share("share", mapOf<String, Any>()).calls.last())
        assertTrue(manager.available.get())
        assertNull(manager.callback)
        assertThrows(IllegalArgumentException::class.java) { share("share", "text") }
    }

    @Test
    fun fontResultsReachTheCallbackThroughTheExecutor() {
        val heard = ArrayList<Any>()
        val callback = object : TypefaceCallback {
            override fun onTypefaceRetrieved(typeface: Typeface) { heard.add(typeface) }

            override fun onTypefaceRequestFailed(reason: Int) { heard.add(reason) }
        }
        val queued = ArrayList<Runnable>()
        // The executor only queues runnables, so nothing reaches the callback until the test runs
        // them.
        val fonts = ServiceHolder(callback, 8, Executor { queued.add(it) })

        // A result with a typeface is delivered as retrieved. A null typeface delivers its reason,
        // 3, as a failure, and both arrive in the order they were posted.
        fonts.onFontResult(FontResult(Typeface.DEFAULT, 0))
        fonts.onFontResult(FontResult(null, 3))
        assertTrue(heard.isEmpty())
        queued.forEach { it.run() }
        assertEquals(listOf<Any>(Typeface.DEFAULT, 3), heard)
    }
}
