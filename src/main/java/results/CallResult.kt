/*
 * Reports a call's outcome: a success value, an error with a code, message and details, or not
 * implemented.
 */
package results

interface CallResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}
