/*
 * Callable exposing an int priority that PausableExecutor uses to order its queue.
 */
package http;

import java.util.concurrent.Callable;

public interface PriorityCallable<T> extends Callable<T> {
    int getPriority();
}
