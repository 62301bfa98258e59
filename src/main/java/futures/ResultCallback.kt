/*
 * Receives either a result value, which may be null, or the Throwable of a failure.
 */
package futures

interface ResultCallback {
    fun onResult(result: Any?)

    fun onFailure(failure: Throwable)
}
