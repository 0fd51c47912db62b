/*
 * Single-method callback that takes one int, usable as a lambda target.
 */
package app.core2;

public interface IntCallback {
    void accept(int index);
}
