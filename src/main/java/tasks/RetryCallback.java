/*
 * Adapts a CanceledListener to the queued ErrorResponse form. onComplete wraps the task in a
 * ConfigValidator and hands it to the executor, so the listener's work runs on the executor's
 * thread.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Posts the completed task to the listener on the executor given at construction, whether the task
 * succeeded or failed.
 */
final class RetryCallback implements ErrorResponse {
    private final Executor executor;
    private final CanceledListener listener;
    private final Object lock;

    public RetryCallback(final Executor executor, final CanceledListener listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final ConfirmDeleteDialog confirmDeleteDialog) {
        synchronized (this.lock) {
            // A null listener makes completion a no-op, and nothing is posted.
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new ConfigValidator(this, confirmDeleteDialog));
    }

    /**
     * Static package accessors that give other classes in this package the listener and the lock.
     */
    static CanceledListener getListener(final RetryCallback retryCallback) {
        return retryCallback.listener;
    }

    static Object getLock(final RetryCallback retryCallback) {
        return retryCallback.lock;
    }
}
