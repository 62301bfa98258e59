/*
 * A second name for the camera2 capture callback; it adds no behaviour of its own.
 */
package app.camera.session

import android.hardware.camera2.CameraCaptureSession

typealias SessionCaptureCallback = CameraCaptureSession.CaptureCallback
