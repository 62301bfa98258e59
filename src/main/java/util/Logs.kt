/*
 * Logs a warning message under the given tag through android.util.Log.
 */
package util

import android.util.Log

object Logs {
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
