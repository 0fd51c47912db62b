/*
 * Signals a ProfileNavFragment tab position outside 0..1, quoting the value.
 */
package app.profile;

public final class TabIndexException extends IndexOutOfBoundsException {

    public TabIndexException(int index) {
        super("Tab index must be 0 or 1. Value: " + index);
    }
}
