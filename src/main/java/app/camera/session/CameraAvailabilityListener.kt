/*
 * A shorter name for the camera2 manager's availability callback; both names denote the same type.
 */
package app.camera.session

import android.hardware.camera2.CameraManager

typealias CameraAvailabilityListener = CameraManager.AvailabilityCallback
