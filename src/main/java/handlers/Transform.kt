/*
 * Maps one value to another and may suspend while doing so.
 */
package handlers

interface Transform {
    suspend fun apply(value: Any?): Any?
}
