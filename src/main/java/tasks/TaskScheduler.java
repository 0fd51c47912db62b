/*
 * Unchecked, so getResult callers need not declare it.
 */
package tasks;

/**
 * Thrown by getResult of a task that failed; the cause is the task's exception.
 */
public final class TaskScheduler extends RuntimeException {
    public TaskScheduler(final Throwable cause) {
        super(cause);
    }
}
