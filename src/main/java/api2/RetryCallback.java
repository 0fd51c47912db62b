/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package api2;

/**
 * Called on the main thread after a session refresh succeeded, so the failed call can be sent again.
 */
public interface RetryCallback {
    void onRetry();
}
