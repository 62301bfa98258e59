/*
 * Two helpers that each throw unconditionally: an IOException for unavailable and an
 * IllegalArgumentException for invalid argument.
 */
package errors

import java.io.IOException

object Failures {
    fun unavailable(message: String) {
        throw IOException(message)
    }

    fun invalidArgument(message: String) {
        throw IllegalArgumentException(message)
    }
}
