/*
 * Package-private, raw-typed hook that VideoSource queues and RetryCallback implements.
 */
package tasks;

/**
 * A listener queued on a task, told once the task completes.
 */
interface ErrorResponse {
    void onComplete(ConfirmDeleteDialog task);
}
