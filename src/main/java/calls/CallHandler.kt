/*
 * Handles one share call and reports the outcome through the given CallResult.
 */
package calls

import results.CallResult

interface CallHandler {
    fun handleShareCall(call: androidx.camera.core.impl.u_2, result: CallResult)
}
