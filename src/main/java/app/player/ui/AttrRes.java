/*
 * Groups four fixed int identifiers, named for width and padding attributes, as constants.
 */
package app.player.ui;

public final class AttrRes {

    public static final int ATTR_MIN_WIDTH = 2130771996;
    public static final int ATTR_MAX_WIDTH = 2130771997;
    public static final int ATTR_PADDING_START = 2130772009;
    public static final int ATTR_PADDING_END = 2130772010;
}
