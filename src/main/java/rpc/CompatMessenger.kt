/*
 * Wraps a messenger's IBinder; the binder cannot be replaced after construction.
 */
package rpc

import android.os.IBinder

class CompatMessenger(val binder: IBinder)
