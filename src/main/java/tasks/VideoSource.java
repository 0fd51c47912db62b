/*
 * All state is guarded by lock, but listeners are called outside it, so a listener can enqueue
 * more without deadlock.
 */
package tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queue of completion listeners for one task. dispatch hands the completed task to every queued
 * listener once and empties the queue; a dispatch already running drains listeners added meanwhile.
 */
final class VideoSource {
    private final Object lock = new Object();
    private Queue<ErrorResponse> queue;
    private boolean dispatching;

    final void enqueue(final ErrorResponse listener) {
        synchronized (this.lock) {
            // Created on first enqueue; a dispatch before any enqueue returns at once.
            if (this.queue == null) {
                this.queue = new ArrayDeque<>();
            }
            this.queue.add(listener);
        }
    }

    final void dispatch(final ConfirmDeleteDialog task) {
        synchronized (this.lock) {
            // A second caller returns at once while a drain is running.
            if (this.queue == null || this.dispatching) {
                return;
            }
            this.dispatching = true;
        }
        while (true) {
            final ErrorResponse next;
            synchronized (this.lock) {
                next = this.queue.poll();
                if (next == null) {
                    // Cleared under the same lock as the empty poll, so a listener enqueued after
                    // this point waits for the next dispatch.
                    this.dispatching = false;
                    return;
                }
            }
            next.onComplete(task);
        }
    }
}
