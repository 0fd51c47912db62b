/*
 * Success-listener entry for a task: when a completed task succeeded, it posts an OutputSurface to
 * the chosen executor, which delivers the result to the CodecCreator listener under this object's
 * lock. Failed tasks are ignored.
 */
package tasks;

import java.util.concurrent.Executor;

final class MediaCodecCallback implements ErrorResponse
{
    private final Executor executor;
    private final CodecCreator listener;
    private final Object lock;
    
    public MediaCodecCallback(final Executor executor, final CodecCreator listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }
    
    @Override
    public final void onComplete(final ConfirmDeleteDialog confirmDeleteDialog) {
        // In CreateEditShotFragment isSuccessful is false for both failed and unfinished tasks, so
        // neither schedules anything.
        if (!confirmDeleteDialog.isSuccessful()) {
            return;
        }
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new OutputSurface(this, confirmDeleteDialog));
    }
    
    /**
     * These static accessors let OutputSurface reach the private listener and lock.
     */
    static CodecCreator getListener(final MediaCodecCallback mediaCodecCallback) {
        return mediaCodecCallback.listener;
    }
    
    static Object getLock(final MediaCodecCallback mediaCodecCallback) {
        return mediaCodecCallback.lock;
    }
}
