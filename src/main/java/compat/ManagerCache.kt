/*
 * Holds a Handler for manager calls and a map from each registered listener to its wrapper.
 */
package compat

import android.hardware.camera2.CameraManager
import android.os.Handler

class ManagerCache(val handler: Handler) {
    val callbacks = HashMap<CameraManager.AvailabilityCallback, AvailabilityCallbackWrapper>()
}
