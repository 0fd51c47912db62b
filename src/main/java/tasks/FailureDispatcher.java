/*
 * Runnable posted by ApiResponse that, while holding that response's lock, passes the task's
 * exception to the listener's onFailure when a listener is present.
 */
package tasks;

final class FailureDispatcher implements Runnable {
    final ApiResponse owner;
    final ConfirmDeleteDialog task;
    
    FailureDispatcher(final ApiResponse owner, final ConfirmDeleteDialog task) {
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public final void run() {
        synchronized (ApiResponse.getLock(this.owner)) {
            if (ApiResponse.getListener(this.owner) != null) {
                ApiResponse.getListener(this.owner).onFailure(this.task.getException());
            }
        }
    }
}
