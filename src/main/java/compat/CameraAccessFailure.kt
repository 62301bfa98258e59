/*
 * Wraps a CameraAccessException, reusing its message and keeping the exception itself as the
 * cause.
 */
package compat

import android.hardware.camera2.CameraAccessException

class CameraAccessFailure(cause: CameraAccessException) : Exception(cause.message, cause)
