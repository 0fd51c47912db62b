/*
 * Success-only callback, typed by the task's result.
 */
package tasks;

/**
 * Told the result of a task that completed successfully.
 */
public interface CodecCreator<ResultT> {
    void onSuccess(ResultT result);
}
