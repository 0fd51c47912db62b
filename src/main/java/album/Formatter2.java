/*
 * Declares a conversion of one value into a string.
 */
package album;

public interface Formatter2<T> {
    String format(T t);
}
