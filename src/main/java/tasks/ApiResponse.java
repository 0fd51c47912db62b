/*
 * Failure-listener entry for a task: when a completed task did not succeed, it posts a
 * FailureDispatcher to the chosen executor, which later reads this object's listener under its
 * lock and calls onFailure. Successful tasks are ignored.
 */
package tasks;

import java.util.concurrent.Executor;

final class ApiResponse implements ErrorResponse
{
    private final Executor executor;
    private final FragmentListener listener;
    private final Object lock;
    
    public ApiResponse(final Executor executor, final FragmentListener listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }
    
    @Override
    public final void onComplete(final ConfirmDeleteDialog confirmDeleteDialog) {
        if (confirmDeleteDialog.isSuccessful()) {
            return;
        }
        // Skips scheduling entirely when there is no listener; FailureDispatcher repeats the null
        // check under the same lock when it runs.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new FailureDispatcher(this, confirmDeleteDialog));
    }
    
    /**
     * These static accessors let FailureDispatcher reach the private listener and lock.
     */
    static FragmentListener getListener(final ApiResponse apiResponse) {
        return apiResponse.listener;
    }
    
    static Object getLock(final ApiResponse apiResponse) {
        return apiResponse.lock;
    }
}
