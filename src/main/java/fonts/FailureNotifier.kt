/*
 * A Runnable that reports the stored result code to the callback as a failed typeface request.
 */
package fonts

import api.TypefaceCallback

class FailureNotifier(private val callback: TypefaceCallback, private val resultCode: Int) : Runnable {
    override fun run() {
        callback.onTypefaceRequestFailed(resultCode)
    }
}
