/*
 * Holds one fixed int constant under a dimension-style name.
 */
package album;

public final class DimenRes {
    public static final int DIMEN_ITEM = 2131165273;
}
