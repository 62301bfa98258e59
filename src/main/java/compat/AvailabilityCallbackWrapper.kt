package compat

import android.hardware.camera2.CameraManager

import executors.CameraExecutor

/**
 * Hands camera availability to [listener] on [executor]. Once [disabled] is set under [lock],
 * nothing more reaches the listener, not even what was already queued on the executor.
 */
class AvailabilityCallbackWrapper(
    private val executor: CameraExecutor,
    private val listener: CameraManager.AvailabilityCallback
) : CameraManager.AvailabilityCallback() {
    val lock = Any()
    var disabled = false

    override fun onCameraAvailable(cameraId: String) {
        deliver { listener.onCameraAvailable(cameraId) }
    }

    override fun onCameraUnavailable(cameraId: String) {
        deliver { listener.onCameraUnavailable(cameraId) }
    }

    private fun deliver(call: () -> Unit) {
        executor.execute {
            synchronized(lock) {
                if (!disabled) {
                    call()
                }
            }
        }
    }
}
