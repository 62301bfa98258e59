/*
 * Makes one call on a binder, which may be null, and returns any result.
 */
package auth

import android.os.IBinder

interface BinderCall {
    fun callAuthService(binder: IBinder?): Any?
}
