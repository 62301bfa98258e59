/*
 * Logs warnings under a fixed tag; the shared LOGGER instance uses the tag "Auth".
 */
package auth

import android.util.Log

class AuthLogs(private val tag: String) {
    fun warn(message: String) {
        Log.w(tag, message)
    }

    companion object {
        @JvmField
        val LOGGER = AuthLogs("Auth")
    }
}
