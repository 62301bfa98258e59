/*
 * Robolectric tests for the camera2 compatibility calls that ServiceHolder wraps around a capture
 * session, a camera device and the camera manager. Callbacks go through an executor that only
 * queues, so each test can check that nothing reaches the caller's callback until runQueued drains
 * the queue. Further tests cover how a SessionConfig picks the session type, how missing outputs
 * or a missing executor are rejected, and how CameraAccessException becomes CameraAccessFailure.
 * The last test checks that an availability listener is wrapped once and cut off when it is
 * unregistered.
 */
package app.camera.session

import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import android.os.Looper
import android.view.Surface

import java.util.concurrent.Executor

import compat.CameraAccessFailure
import compat.DeviceHandlerHolder
import compat.ManagerCache
import compat.SessionHandlerHolder
import sessionconfig.OutputConfig
import sessionconfig.SessionConfig

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyList
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoInteractions
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraCompatTest {
    private val handler = Handler(Looper.getMainLooper())
    private val queued = ArrayList<Runnable>()
    /**
     * This executor queues tasks instead of running them, so each test controls when callbacks are
     * delivered.
     */
    private val executor = Executor { queued.add(it) }
    private val stateCallback = mock(CameraCaptureSession.StateCallback::class.java)
    private val configuration = mock(OutputConfiguration::class.java)
    /**
     * The id "0" appears in the log text that the session-type test expects.
     */
    private val device = mock(CameraDevice::class.java).also { `when`(it.id).thenReturn("0") }
    private val context = RuntimeEnvironment.getApplication()

    private fun runQueued() {
        while (queued.isNotEmpty()) {
            // Tasks are taken from the front, so they run in the order queued, including tasks
            // queued while the queue is being run.
            queued.removeAt(0).run()
        }
    }

    /**
     * The input is wrapped in SessionConfig.Input only when one is given; stateCallback is the
     * mock shared by all tests.
     */
    private fun config(type: Int, outputs: List<OutputConfig>?, executor: Executor?, input: InputConfiguration? = null) =
        SessionConfig(type, outputs, executor, stateCallback, input?.let { SessionConfig.Input(it) })

    @Test
    fun captureRequestsReachTheSessionAndCallbacksComeBackOnTheExecutor() {
        val session = mock(CameraCaptureSession::class.java)
        val request = mock(CaptureRequest::class.java)
        val result = mock(TotalCaptureResult::class.java)
        val callback = mock(CameraCaptureSession.CaptureCallback::class.java)
        val wrappers = ArgumentCaptor.forClass(CameraCaptureSession.CaptureCallback::class.java)
        // The captor records whichever callback reaches the mocked session, so the test can fire
        // events at it directly.
        `when`(session.captureBurst(anyList(), wrappers.capture(), eq(handler))).thenReturn(7)
        `when`(session.setRepeatingRequest(eq(request), wrappers.capture(), eq(handler))).thenReturn(9)
        val holder = ServiceHolder(session, SessionHandlerHolder(handler))

        // The callback passed here is already an ExecutorCaptureCallback; setRepeatingRequest
        // below gets a bare callback together with the executor.
        assertEquals(7, holder.captureBurst(arrayListOf(request), executor, ExecutorCaptureCallback(executor, callback)))
        assertEquals(9, holder.setRepeatingRequest(request, executor, callback))
        wrappers.allValues[0].onCaptureSequenceCompleted(session, 7, 3L)
        wrappers.allValues[1].onCaptureCompleted(session, request, result)
        // Both events wait in the queue until runQueued runs them.
        verifyNoInteractions(callback)
        runQueued()
        verify(callback).onCaptureSequenceCompleted(session, 7, 3L)
        verify(callback).onCaptureCompleted(session, request, result)
    }

    @Test
    fun sessionTypeFollowsTheConfigAndStateReachesTheCaller() {
        val holder = ServiceHolder(device, DeviceHandlerHolder(handler))
        val surface = mock(Surface::class.java)
        `when`(configuration.surface).thenReturn(surface)
        val wrapper = ArgumentCaptor.forClass(CameraCaptureSession.StateCallback::class.java)

        // Type 0 with physical id "2" is expected to log that the id is ignored and to drop it.
        holder.createCaptureSession(config(0, listOf(OutputConfig(configuration, "2")), executor))
        // Type 0 is expected to call createCaptureSessionByOutputConfigurations with the plain
        // configurations.
        verify(device).createCaptureSessionByOutputConfigurations(eq(listOf(configuration)), wrapper.capture(), eq(handler))
        assertTrue(ShadowLog.getLogsForTag("CameraDeviceCompat").any {
            it.msg == "Camera 0: Camera doesn't support physicalCameraId 2. Ignoring."
        })
        val session = mock(CameraCaptureSession::class.java)
        // Firing the captured wrapper should reach stateCallback only after the queue has been
        // drained.
        wrapper.value.onConfigured(session)
        runQueued()
        verify(stateCallback).onConfigured(session)

        val outputs = listOf(OutputConfig(configuration, null))
        // Type 1 without an input becomes a high-speed session built from surfaces, which is why
        // configuration.surface is stubbed.
        holder.createCaptureSession(config(1, outputs, executor))
        verify(device).createConstrainedHighSpeedCaptureSession(eq(listOf(surface)), any(), eq(handler))
        val input = InputConfiguration(640, 480, ImageFormat.PRIVATE)
        // Adding an input turns the same type 1 into a reprocessable session instead.
        holder.createCaptureSession(config(1, outputs, executor, input))
        verify(device).createReprocessableCaptureSessionByConfigurations(eq(input), eq(listOf(configuration)), any(), eq(handler))
    }

    @Test
    fun missingOutputsOrExecutorAreRejectedAndAccessErrorsWrapped() {
        val holder = ServiceHolder(device, DeviceHandlerHolder(handler))
        val outputs = listOf(OutputConfig(configuration, null))
        assertThrows(IllegalArgumentException::class.java) { holder.createCaptureSession(config(0, null, executor)) }
        // A null executor must also fail with IllegalArgumentException, so the wrapper's unwrap is
        // never reached.
        assertThrows(IllegalArgumentException::class.java) { holder.createCaptureSession(config(0, outputs, null)) }
        // This shows that both checks run before any call is made on the device.
        verifyNoInteractions(device)

        val denied = CameraAccessException(CameraAccessException.CAMERA_DISABLED)
        `when`(device.createCaptureSessionByOutputConfigurations(anyList(), any(), any())).thenThrow(denied)
        val failure = assertThrows(CameraAccessFailure::class.java) { holder.createCaptureSession(config(0, outputs, executor)) }
        // The same exception object is expected to be kept as the cause.
        assertSame(denied, failure.cause)

        val manager = mock(CameraManager::class.java)
        `when`(manager.getCameraCharacteristics("0")).thenThrow(denied)
        `when`(manager.openCamera(eq("0"), any(CameraDevice.StateCallback::class.java), any(Handler::class.java)))
            .thenThrow(denied)
        val managerHolder = ServiceHolder(manager, 4, ManagerCache(handler))
        // With a mocked manager, both the characteristics lookup and openCamera must wrap the
        // access error in the same way.
        assertThrows(CameraAccessFailure::class.java) { managerHolder.getCameraCharacteristics("0") }
        assertThrows(CameraAccessFailure::class.java) { managerHolder.openCamera("0", executor, mock(CameraDevice.StateCallback::class.java)) }
    }

    @Test
    fun cameraManagerOpensTheCameraAndReportsAvailabilityUntilUnregistered() {
        // A shadowed system CameraManager, so adding cameras triggers availability callbacks on
        // the main looper.
        val manager = shadowOf(context.getSystemService(CameraManager::class.java)!!)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        manager.addCamera("0", characteristics)
        val cache = ManagerCache(handler)
        val holder = ServiceHolder(context, cache)
        val deviceCallback = mock(CameraDevice.StateCallback::class.java)
        val listener = mock(CameraManager.AvailabilityCallback::class.java)

        assertSame(characteristics, holder.getCameraCharacteristics("0"))
        assertTrue(holder.getEmptySet()!!.isEmpty())
        holder.openCamera("0", executor, deviceCallback)
        holder.registerAvailability(executor, listener)
        val wrapper = cache.callbacks[listener]
        // Registering the same listener twice is expected to keep the first wrapper in the cache.
        holder.registerAvailability(executor, listener)
        assertSame(wrapper, cache.callbacks[listener])
        manager.addCamera("1", characteristics)
        // Idling the looper delivers the framework callbacks, which only queue work on the
        // executor.
        shadowOf(Looper.getMainLooper()).idle()
        // Still nothing has been delivered, because the executor has not run its queue.
        verifyNoInteractions(deviceCallback, listener)
        runQueued()
        verify(deviceCallback).onOpened(any())
        verify(listener).onCameraAvailable("1")

        manager.addCamera("2", characteristics)
        shadowOf(Looper.getMainLooper()).idle()
        // Camera 2's event is already queued when the listener is unregistered, and runQueued has
        // not run yet.
        holder.unregisterAvailability(listener)
        manager.addCamera("3", characteristics)
        shadowOf(Looper.getMainLooper()).idle()
        runQueued()
        // Camera 2's queued event is expected to be dropped, because the wrapper was disabled
        // before the queued event ran.
        verify(listener, never()).onCameraAvailable("2")
        verify(listener, never()).onCameraAvailable("3")
        // Unregistering is also expected to remove the listener's entry from the cache.
        assertTrue(cache.callbacks.isEmpty())
    }
}
