/*
 * Keeps the Handler that is passed to camera device calls; the reference cannot be reassigned.
 */
package compat

import android.os.Handler

class DeviceHandlerHolder(val handler: Handler)
