/*
 * Holds the parameters a capture session is built from and hands them out through accessors.
 * toOutputConfigurations drops the physical camera ids and keeps only the plain
 * OutputConfigurations, in their original order.
 */
package sessionconfig

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration

import executors.CameraExecutor

/**
 * What a capture session is created from. Outputs and executor may be null; the session creation
 * rejects them.
 */
class SessionConfig(
    private val sessionType: Int,
    private val outputs: List<OutputConfig>?,
    private val executor: CameraExecutor?,
    private val stateCallback: CameraCaptureSession.StateCallback,
    private val input: Input?
) {
    val impl: SessionConfig get() = this

    fun sessionType(): Int = sessionType

    fun outputConfigurations(): List<OutputConfig>? = outputs

    fun executor(): CameraExecutor? = executor

    fun stateCallback(): CameraCaptureSession.StateCallback = stateCallback

    fun inputConfiguration(): Input? = input

    class Input(val configuration: InputConfiguration) {
        val impl: Input get() = this
    }

    companion object {
        /**
         * The physical ids are lost here; CameraCompatTest expects a log line when one is ignored.
         */
        fun toOutputConfigurations(outputs: List<OutputConfig>): List<OutputConfiguration> {
            return outputs.map { it.impl.outputConfiguration() }
        }
    }
}
