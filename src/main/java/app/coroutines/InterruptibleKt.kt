package app.coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadState
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Runs given blocking [block] interruptibly with the specified [context] and returns its result.
 */
suspend fun <T> runInterruptibleSuspend(
    context: CoroutineContext = EmptyCoroutineContext,
    block: () -> T
): T = withContext(context) { runInterruptibleBlocking(coroutineContext, block) }

/**
 * Runs given blocking [block] interruptibly with the specified [context], blocking the current thread.
 * If the thread is being interrupted, [InterruptedException] is caught, converted into [CancellationException]
 * and thrown.
 */
private fun <T> runInterruptibleBlocking(context: CoroutineContext, block: () -> T): T =
    try {
        // setup() comes before block() so that cancelling this job can interrupt the thread while
        // the block is running.
        val state = ThreadState(context.job)
        state.setup()
        try {
            block()
        } finally {
            // This runs whether block() returns or throws, so no pending interrupt is left on the
            // thread after the call.
            state.clearInterrupt()
        }
    } catch (e: InterruptedException) {
        // The InterruptedException is kept as the cause, so its stack trace is not lost.
        throw CancellationException("Blocking call was interrupted due to parent cancellation").apply {
            initCause(e)
        }
    }
