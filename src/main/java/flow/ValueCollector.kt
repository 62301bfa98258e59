/*
 * Receives flow values one at a time; emit may suspend and may throw.
 */
package flow

interface ValueCollector {
    suspend fun emit(value: Any?)
}
