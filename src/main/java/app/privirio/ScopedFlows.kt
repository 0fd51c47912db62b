package app.privirio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helpers that run suspending work inside a child scope of the caller.
 */
object ScopedFlows {

    /**
     * Runs [block] in a new child scope of the caller and returns its result.
     */
    suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R): R {
        return kotlinx.coroutines.coroutineScope(block)
    }

    /**
     * Flow which provides CoroutineScope in emit block.
     */
    fun <R> scopedFlow(block: suspend CoroutineScope.(FlowCollector<R>) -> Unit): Flow<R> {
        // Cold flow: each collect reruns block in a fresh scope and returns only after every
        // coroutine launched there finishes. A failed child cancels the block and is rethrown to
        // the collector.
        return object : Flow<R> {
            override suspend fun collect(collector: FlowCollector<R>) {
                coroutineScope {
                    block(this, collector)
                }
            }
        }
    }
}
