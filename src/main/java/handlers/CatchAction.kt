/*
 * Handles an error thrown by a flow and is given the collector, so it can emit values in its
 * place.
 */
package handlers

import flow.ValueCollector

interface CatchAction {
    suspend fun handle(collector: ValueCollector, error: Throwable)
}
