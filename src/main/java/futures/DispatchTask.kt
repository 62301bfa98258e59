package futures

import android.graphics.Typeface

import api.TypefaceCallback

/**
 * Hands [value] to [target]; [kind] says how. Kind 9 gives a typeface to a TypefaceCallback.
 */
class DispatchTask(private val target: Any?, private val kind: Int, private val value: Any?) : Runnable {
    override fun run() {
        if (kind == 9) {
            (target as TypefaceCallback).onTypefaceRetrieved(value as Typeface)
        }
    }
}
