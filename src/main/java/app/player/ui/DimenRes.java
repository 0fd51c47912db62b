/*
 * Holds two fixed int identifiers named for small and large spacing.
 */
package app.player.ui;

public final class DimenRes {

    public static final int SPACING_SMALL = 2131951695;
    public static final int SPACING_LARGE = 2131952096;
}
