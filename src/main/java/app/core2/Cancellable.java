/*
 * Single query that reports whether something has been cancelled.
 */
package app.core2;

public interface Cancellable {
    boolean isCancelled();
}
