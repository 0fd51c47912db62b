/*
 * Mixes drawable and colour ids in one holder. IMAGE and PLACEHOLDER both hold
 * R.drawable.placeholder_image, so they always show the same image.
 */
package app.player.ui;

import com.cytevo.android.sauce.R;

/**
 * Placeholder and background drawables and the state colours of the editor clip list, scrubber and album picker.
 */
public final class PlaceholderIds {

    public static final int DRAGGING_BACKGROUND = R.drawable.dragging_background;
    public static final int IMAGE = R.drawable.placeholder_image;
    public static final int PLACEHOLDER = R.drawable.placeholder_image;
    public static final int scrubberBackground = R.drawable.scrubber_background;
    /**
     * From this field on, the ids are R.color ids rather than drawables, so they go to colour
     * lookups, not drawable ones.
     */
    public static final int NORMAL_SPEED_COLOR = R.color.normal_speed_color;
    public static final int NOT_PLAYING_COLOR = R.color.not_playing_color;
    public static final int PLAYING_COLOR = R.color.playing_color;
    public static final int SLOWMO_COLOR = R.color.slowmo_color;
    public static final int albumStatusBar = R.color.albumColorActionBar;
    /**
     * albumTitle and albumCheck point at colorPrimary and colorAccent, so changing those shared
     * resources also changes the album picker's colours.
     */
    public static final int albumTitle = R.color.colorPrimary;
    public static final int albumCheck = R.color.colorAccent;

    private PlaceholderIds() {
    }
}
