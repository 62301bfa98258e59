/*
 * Signals a cancelled request; the tests expect it to cancel futures rather than fail them.
 */
package core

class RequestCancelledException(message: String?) : Exception(message)
