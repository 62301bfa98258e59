package flow

object FlowCatching {
    /**
     * Runs [flow] into [collector] and returns what the flow threw, or null. What the collector
     * itself throws is rethrown, not returned.
     */
    suspend fun collectCatching(flow: ValueFlow, collector: ValueCollector): Throwable? {
        var downstream: Throwable? = null
        try {
            flow.runSuspend(object : ValueCollector {
                override suspend fun emit(value: Any?) {
                    try {
                        collector.emit(value)
                    } catch (e: Throwable) {
                        downstream = e
                        throw e
                    }
                }
            })
        } catch (e: Throwable) {
            if (e === downstream) {
                throw e
            }
            return e
        }
        return null
    }
}
