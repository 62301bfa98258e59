/*
 * checkMainThread throws IllegalStateException unless it is called on the main looper's thread.
 */
package util

import android.os.Looper

object Threads {
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
