/*
 * Failure-only callback that takes an Exception, not any Throwable.
 */
package tasks;

/**
 * Told the exception of a task that failed.
 */
public interface FragmentListener {
    void onFailure(Exception e);
}
