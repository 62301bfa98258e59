/*
 * Transforms each emitted value and stores the result in the holder before passing it downstream,
 * so the holder keeps the value even if downstream throws.
 */
package collectors

import flow.ValueCollector
import handlers.Transform
import refs.Holder

class MappingCollector(
    private val holder: Holder,
    private val collector: ValueCollector,
    private val transform: Transform
) : ValueCollector {
    override suspend fun emit(value: Any?) {
        val mapped = transform.apply(value)
        holder.value = mapped
        collector.emit(mapped)
    }
}
