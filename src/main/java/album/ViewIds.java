/*
 * Holds three fixed int constants under view-style names.
 */
package album;

public final class ViewIds {
    public static final int ID_ONE = 2131230811;
    public static final int ID_TWO = 2131230812;
    public static final int ID_THREE = 2131230814;
}
