/*
 * Holds three fixed int constants under color-style names.
 */
package album;

public final class ColorIds {
    public static final int COLOR_ONE = 2131623937;
    public static final int COLOR_TWO = 2131623938;
    public static final int COLOR_THREE = 2131623939;
}
