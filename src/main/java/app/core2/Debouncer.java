package app.core2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the callback once per key after delayMs passes with no further schedule call for that key.
 * A single scheduler thread means callbacks run one at a time.
 */
public class Debouncer<T> {

    public interface Callback<T> {
        void call(T key);
    }

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private final int delayMs;
    private final Callback<T> callback;
    private final ConcurrentHashMap<T, DebounceTask> pending = new ConcurrentHashMap<>();

    public Debouncer(Callback<T> callback, int delayMs) {
        this.callback = callback;
        this.delayMs = delayMs;
    }

    private class DebounceTask implements Runnable {
        private final T key;
        private final Object lock = new Object();
        private long deadline;

        public DebounceTask(T key) {
            this.key = key;
            extendDeadline();
        }

        public boolean extendDeadline() {
            synchronized (lock) {
                // A negative deadline marks a task that has already run. The lock keeps extension
                // and execution from interleaving.
                if (deadline < 0) {
                    return false; // already executed
                }
                deadline = System.currentTimeMillis() + delayMs;
                return true;
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                long remaining = deadline - System.currentTimeMillis();
                // Rather than cancelling, the task reschedules itself for the time left. For
                // example, with delay 100, scheduled at t=0 and extended at t=60, the run at t=100
                // sees 60 remaining and runs again at t=160.
                if (remaining > 0) {
                    executor.schedule(this, remaining, TimeUnit.MILLISECONDS);
                } else {
                    // This is set before the callback so that a concurrent schedule cannot extend
                    // a task that is firing.
                    deadline = -1; // mark as executed
                    try {
                        callback.call(key);
                    } finally {
                        // Removal is in finally so that a throwing callback still frees the key
                        // for a new task.
                        pending.remove(key);
                    }
                }
            }
        }
    }

    /** Schedule or extend debounce for `key` */
    public void schedule(T key) {
        // This fresh task is discarded if one is already pending for the key.
        DebounceTask task = new DebounceTask(key);

        // Put new task unless a task for the key is already pending.
        // If there is a pending task, its deadline is extended; extendDeadline returns false when
        // it has already executed - its own run will take care of its removal, so try again.
        DebounceTask current;
        do {
            current = pending.putIfAbsent(key, task);
            if (current == null) {
                executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
            }
        } while (current != null && !current.extendDeadline());
    }

    public void shutdown() {
        // Tasks that are not yet due are dropped, and their callbacks never run.
        executor.shutdownNow();
    }
}
