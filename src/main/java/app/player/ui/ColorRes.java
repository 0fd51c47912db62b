/*
 * Holds a single fixed int identifier named for a primary color.
 */
package app.player.ui;

public final class ColorRes {

    public static final int PRIMARY_COLOR = 2131623951;
}
