/*
 * Runnable posted by MediaCodecCallback that, while holding that callback's lock, reads the task's
 * result and passes it to the listener's onSuccess when a listener is present.
 */
package tasks;

final class OutputSurface implements Runnable {
    final MediaCodecCallback owner;
    final ConfirmDeleteDialog task;
    
    OutputSurface(final MediaCodecCallback owner, final ConfirmDeleteDialog task) {
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public final void run() {
        synchronized (MediaCodecCallback.getLock(this.owner)) {
            if (MediaCodecCallback.getListener(this.owner) != null) {
                MediaCodecCallback.getListener(this.owner).onSuccess(this.task.getResult());
            }
        }
    }
}
