/*
 * Pairs an OutputConfiguration with an optional physical camera id; impl returns this same object.
 */
package sessionconfig

import android.hardware.camera2.params.OutputConfiguration

class OutputConfig(private val outputConfiguration: OutputConfiguration, private val physicalCameraId: String?) {
    val impl: OutputConfig get() = this

    fun outputConfiguration(): OutputConfiguration = outputConfiguration

    fun physicalCameraId(): String? = physicalCameraId
}
