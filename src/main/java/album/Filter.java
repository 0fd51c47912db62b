/*
 * Declares a predicate that reports whether a given value passes.
 */
package album;

public interface Filter<T> {
    boolean test(T t);
}
