/*
 * Gives editor code one place to refer to drawable ids through constant names; each field copies
 * an R.drawable id as it is. The three camelCase fields map to snake_case resources, so
 * scrubberThumb holds R.drawable.scrubber_thumb.
 */
package app.player.ui;

import com.cytevo.android.sauce.R;

/**
 * Drawables of the editor clip list, its menus, the scrubber and the tutorial steps.
 */
public final class DrawableIds {

    public static final int ERROR_IMAGE = R.drawable.error_image;
    public static final int IC_COPY = R.drawable.ic_copy;
    public static final int IC_FLIP = R.drawable.ic_flip;
    public static final int IC_TRANSITION_FADE = R.drawable.ic_transition_fade;
    public static final int IC_TRANSITION_INSTANT = R.drawable.ic_transition_instant;
    public static final int IC_VOLUME_FULL = R.drawable.ic_volume_full;
    public static final int IC_VOLUME_LOWERED = R.drawable.ic_volume_lowered;
    public static final int IC_VOLUME_MUSIC_LOWERED = R.drawable.ic_volume_music_lowered;
    public static final int IC_VOLUME_VIDEO_LOWERED = R.drawable.ic_volume_video_lowered;
    public static final int ITEM_BACKGROUND = R.drawable.item_background;
    public static final int MENU_ICON = R.drawable.menu_icon;
    public static final int scrubberThumb = R.drawable.scrubber_thumb;
    public static final int tabBackground = R.drawable.tab_background;
    public static final int tabDivider = R.drawable.tab_divider;

    /**
     * The private constructor keeps the class a constant holder that is never instantiated.
     */
    private DrawableIds() {
    }
}
