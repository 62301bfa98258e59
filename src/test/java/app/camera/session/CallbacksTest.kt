/*
 * Robolectric tests for the result callbacks that ServiceHolder builds from a target, an integer
 * and an extra value. Each test builds one holder and checks what onResult and onFailure do:
 * release a surface and its texture in order, complete or cancel a future, report a SurfaceResult
 * to a consumer, or count the free images in an ImageQueue.
 */
package app.camera.session

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.media.ImageReader
import android.view.Surface

import java.util.concurrent.CompletableFuture

import core.ImageQueue
import core.RequestCancelledException
import core.SurfaceResult
import functional.ValueConsumer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.inOrder
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    @Test
    fun surfaceIsReleasedBeforeItsTexture() {
        val surface = mock(Surface::class.java)
        val texture = mock(SurfaceTexture::class.java)
        val holder = ServiceHolder(surface, 1, texture)

        holder.onResult(null)
        val order = inOrder(surface, texture)
        // inOrder makes the test fail if the texture is released before the surface.
        order.verify(surface).release()
        order.verify(texture).release()

        val cause = RuntimeException("gone")
        // The test expects the failure to be rethrown as IllegalStateException, wrapping the very
        // same cause object.
        assertSame(cause, assertThrows(IllegalStateException::class.java) { holder.onFailure(cause) }.cause)
    }

    @Test
    fun resultIsForwardedToTheFuture() {
        val future = CompletableFuture<Any?>()
        val holder = ServiceHolder(future, 16, future)
        holder.onResult("ignored")
        // With 16, the future completes with null rather than the value passed in; getNow returns
        // "pending" only while the future is incomplete.
        assertNull(future.getNow("pending"))
        // A second result on the already completed future is expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { holder.onResult(null) }

        val cancelled = CompletableFuture<Any?>()
        ServiceHolder(cancelled, 16, cancelled).onFailure(RequestCancelledException("stop"))
        // Cancellation cancels the future instead of failing it.
        assertTrue(cancelled.isCancelled)

        val failed = CompletableFuture<Any?>()
        ServiceHolder(failed, 16, failed).onFailure(RuntimeException("other"))
        // Any other failure still completes the future, with null.
        assertNull(failed.getNow("pending"))
    }

    @Test
    fun surfaceResultIsReportedToTheConsumer() {
        val results = ArrayList<Any?>()
        val consumer = object : ValueConsumer {
            override fun accept(value: Any?) { results.add(value) }
        }
        val surface = mock(Surface::class.java)
        val holder = ServiceHolder(consumer, 17, surface)

        holder.onResult(null)
        holder.onFailure(RequestCancelledException("stop"))
        // Success is expected to report code 0 and cancellation code 1, both with the same
        // surface.
        assertEquals(listOf(SurfaceResult(0, surface), SurfaceResult(1, surface)), results)

        // Any other failure throws, and the message ends with the cause's toString after a
        // newline.
        val error = assertThrows(IllegalStateException::class.java) { holder.onFailure(RuntimeException("boom")) }
        assertEquals(
            "Camera surface session should only fail with request cancellation. Instead failed due to:\n" +
                "java.lang.RuntimeException: boom",
            error.message
        )
    }

    @Test
    fun imageQueueCountsFreeImagesOnTheMainThreadOnly() {
        val queue = ImageQueue(ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 4))
        val holder = ServiceHolder(queue, 11, null)
        queue.acquiredCount = 3
        // A maximum of four images minus three acquired leaves one free.
        assertEquals(1, holder.availableImageCount())

        var offMain: Throwable? = null
        // runCatching on a separate thread captures the main-thread check's exception, and join
        // makes offMain visible here.
        val thread = Thread { offMain = runCatching { holder.availableImageCount() }.exceptionOrNull() }
        thread.start()
        thread.join()
        assertTrue(offMain is IllegalStateException)

        // With all four images acquired, asking for another must fail with exactly this message.
        queue.acquiredCount = 4
        val error = assertThrows(IllegalStateException::class.java) { holder.failTooManyImages() }
        assertEquals("Too many acquire images. Close image to be able to process next.", error.message)
    }
}
