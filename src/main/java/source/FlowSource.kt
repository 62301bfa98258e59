/*
 * Emits its values into the given collector, suspending as needed.
 */
package source

import flow.ValueCollector

interface FlowSource {
    suspend fun emitTo(collector: ValueCollector)
}
