/*
 * A suspendable source that pushes its values into a collector and then returns a final value,
 * which may be null.
 */
package flow

interface ValueFlow {
    suspend fun runSuspend(collector: ValueCollector): Any?
}
