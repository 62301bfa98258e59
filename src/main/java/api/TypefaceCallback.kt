/*
 * Receives the outcome of a typeface request, either the typeface or an integer failure reason.
 */
package api

import android.graphics.Typeface

interface TypefaceCallback {
    fun onTypefaceRetrieved(typeface: Typeface)

    fun onTypefaceRequestFailed(reason: Int)
}
