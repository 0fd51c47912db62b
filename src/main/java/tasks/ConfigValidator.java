/*
 * Runnable that, while holding the owning RetryCallback's lock, hands the task to that callback's
 * listener through onComplete, and does nothing when the listener is null.
 */
package tasks;

final class ConfigValidator implements Runnable {
    final RetryCallback owner;
    final ConfirmDeleteDialog task;
    
    ConfigValidator(final RetryCallback owner, final ConfirmDeleteDialog task) {
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public final void run() {
        synchronized (RetryCallback.getLock(this.owner)) {
            if (RetryCallback.getListener(this.owner) != null) {
                RetryCallback.getListener(this.owner).onComplete(this.task);
            }
        }
    }
}
