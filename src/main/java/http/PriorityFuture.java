/*
 * Wraps a RunnableFuture with an int priority and delegates each Future method and run to it. Its
 * comparator orders the executor's queue so the highest priority is taken first.
 */
package http;

import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PriorityFuture<T> implements RunnableFuture<T> {
    private RunnableFuture<T> future;
    private int priority;

    // Higher priority sorts first; null sorts before anything else.
    static Comparator<Runnable> PRIORITY_COMPARATOR = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if(lhs == null && rhs == null)
                return 0;
            else if(lhs == null)
                return -1;
            else if(rhs == null)
                return 1;
            else {
                // Each non-null queued Runnable must be a PriorityFuture, or these casts throw
                // ClassCastException.
                int lhsPriority = ((PriorityFuture<?>) lhs).getPriority();
                int rhsPriority = ((PriorityFuture<?>) rhs).getPriority();
                // Priorities 5 and 1 compare as -1, putting 5 at the queue head; equal priorities
                // compare 0 and keep no guaranteed order among themselves.
                return lhsPriority < rhsPriority ? 1 : (lhsPriority == rhsPriority) ? 0 : -1;
            }
        }
    };

    public PriorityFuture(RunnableFuture<T> future, int priority) {
        super();
        this.future = future;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    @Override
    public void run() {
        future.run();
    }

}
