/*
 * Gets the task itself, so the listener checks the outcome.
 */
package tasks;

/**
 * Told when a task completes, whether it succeeded or failed.
 */
public interface CanceledListener<ResultT> {
    void onComplete(ConfirmDeleteDialog<ResultT> task);
}
