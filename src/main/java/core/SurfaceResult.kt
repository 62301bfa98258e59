/*
 * Pairs a result code with its surface; the tests expect code 0 after success and code 1 after
 * cancellation.
 */
package core

import android.view.Surface

data class SurfaceResult(val resultCode: Int, val surface: Surface?)
