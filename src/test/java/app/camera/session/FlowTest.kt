/*
 * Exercises ServiceHolder as a suspending flow stage. Each test builds holders from an emitting
 * source or a fixed-value flow plus an integer kind. It runs runSuspend against a collector that
 * appends to seen and compares seen with the expected order. The tests expect kind 27 to chain a
 * source to the flow after it, kind 28 to wrap an upstream with a catch action, and kind 29 to map
 * each upstream value through a Transform. JUnit makes a new instance per test, so seen starts
 * empty in each test but keeps growing within one test unless it is cleared.
 */
package app.camera.session

import flow.ValueCollector
import flow.ValueFlow
import handlers.CatchAction
import handlers.Transform
import source.FlowSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FlowTest {
    private val seen = ArrayList<Any?>()
    private val collector = object : ValueCollector {
        override suspend fun emit(value: Any?) {
            seen.add(value)
        }
    }

    /**
     * Adapts a suspending lambda to FlowSource, so a test can emit, switch dispatcher or throw
     * inside emitTo with the collector it was handed.
     */
    private fun source(block: suspend (ValueCollector) -> Unit) = object : FlowSource {
        override suspend fun emitTo(collector: ValueCollector) = block(collector)
    }

    /**
     * Emits the given values in order and returns Unit; flowOf() with no values completes without
     * emitting, for cases where only the source matters.
     */
    private fun flowOf(vararg values: Any?) = object : ValueFlow {
        override suspend fun runSuspend(collector: ValueCollector): Any? {
            values.forEach { collector.emit(it) }
            return Unit
        }
    }

    /**
     * Turns an upstream failure into one more emitted value, so a test can see the error message
     * and that collection went on after it.
     */
    private val recover = object : CatchAction {
        override suspend fun handle(collector: ValueCollector, error: Throwable) {
            collector.emit("caught " + error.message)
        }
    }

    @Test
    fun sourceThenNextFlowReachTheCollector() = runBlocking {
        val holder = ServiceHolder(source { it.emit(1); it.emit(2) }, 27, flowOf(3))
        holder.runSuspend(collector)
        assertEquals(listOf<Any?>(1, 2, 3), seen)

        // Emitting from another dispatcher is expected to fail with IllegalStateException, so the
        // chaining holder rejects emits made outside the collecting coroutine's context.
        val elsewhere = ServiceHolder(source { withContext(Dispatchers.Default) { it.emit(4) } }, 27, flowOf())
        assertThrows(IllegalStateException::class.java) { runBlocking { elsewhere.runSuspend(collector) } }

        // kept captures the collector handed to the source. After the source throws, the run fails
        // with the same message, and a later emit through kept is refused with its own message.
        var kept: ValueCollector? = null
        val failing = ServiceHolder(source { kept = it; throw IllegalArgumentException("bad") }, 27, flowOf())
        assertEquals("bad", runCatching { failing.runSuspend(collector) }.exceptionOrNull()!!.message)
        assertEquals("Emit after the collector was released", runCatching { kept!!.emit(5) }.exceptionOrNull()!!.message)
        // seen still holds only 1, 2, 3, so neither the failing run nor the late emit added
        // anything.
        assertEquals(listOf<Any?>(1, 2, 3), seen)
    }

    @Test
    fun upstreamErrorGoesToTheCatchAction() = runBlocking {
        val failing = ServiceHolder(source { it.emit(1); throw IllegalStateException("upstream") }, 27, flowOf())
        ServiceHolder(failing, 28, recover).runSuspend(collector)
        assertEquals(listOf<Any?>(1, "caught upstream"), seen)

        seen.clear()
        // The upstream here doesn't fail, so the catch action is never called and only 2 arrives.
        ServiceHolder(flowOf(2), 28, recover).runSuspend(collector)
        assertEquals(listOf<Any?>(2), seen)

        val refusing = object : ValueCollector {
            override suspend fun emit(value: Any?) {
                throw UnsupportedOperationException("collector")
            }
        }
        // An exception thrown by the downstream collector itself is not passed to the catch
        // action; it propagates with its message unchanged.
        val error = assertThrows(UnsupportedOperationException::class.java) {
            runBlocking { ServiceHolder(flowOf(3), 28, recover).runSuspend(refusing) }
        }
        assertEquals("collector", error.message)
    }

    @Test
    fun mappingTransformsEachValue() = runBlocking {
        val times10 = object : Transform {
            override suspend fun apply(value: Any?): Any? = (value as Int) * 10
        }
        // upstream emits 1 from its source and then 2 from its next flow; each passes through
        // times10, giving 10 then 20.
        val upstream = ServiceHolder(source { it.emit(1) }, 27, flowOf(2))
        ServiceHolder(upstream, 29, times10).runSuspend(collector)
        assertEquals(listOf<Any?>(10, 20), seen)
    }
}
