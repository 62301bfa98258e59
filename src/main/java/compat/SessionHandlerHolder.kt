/*
 * Keeps the Handler that is passed to capture session calls; the reference cannot be reassigned.
 */
package compat

import android.os.Handler

class SessionHandlerHolder(val handler: Handler)
