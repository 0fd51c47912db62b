/*
 * Holds two fixed int constants under string-style names.
 */
package album;

public final class StringIds {
    public static final int STRING_ONE = 2131951627;
    public static final int STRING_TWO = 2131951628;
}
