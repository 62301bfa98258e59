package flowimpl

import flow.ValueCollector

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Forwards emits made in [context], the collecting coroutine's, to [collector]. An emit from
 * another context, or after [release], is refused.
 */
class CheckedCollector(private val collector: ValueCollector, private val context: CoroutineContext) : ValueCollector {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emit after the collector was released" }
        check(coroutineContext == context) {
            "Flow invariant is violated: emission from another coroutine context is not allowed"
        }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
