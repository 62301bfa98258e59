/*
 * Holds a flag that starts as true, and the callback for a pending share result.
 */
package shareresult

import java.util.concurrent.atomic.AtomicBoolean

import results.CallResult

class ShareResultManager {
    val available = AtomicBoolean(true)
    var callback: CallResult? = null
}
