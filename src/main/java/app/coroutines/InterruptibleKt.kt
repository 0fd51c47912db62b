package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runInterruptible

/**
 * Runs given blocking [block] interruptibly with the specified [context] and returns its result.
 */
suspend fun <T> runInterruptibleSuspend(
    context: CoroutineContext = EmptyCoroutineContext,
    block: () -> T
): T = runInterruptible(context, block)
