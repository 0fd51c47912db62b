/*
 * Gathers R.id values of the editor screens under constant names. Some ids appear under two names:
 * CONTAINER and container both hold R.id.container, so code using either name finds the same view.
 */
package app.player.ui;

import com.cytevo.android.sauce.R;

/**
 * View and menu item ids of the editor screens, tutorial steps and info dialogs.
 */
public final class EditorIds {

    public static final int ACTION_COPY = R.id.action_copy;
    public static final int ACTION_DELETE = R.id.action_delete;
    public static final int ACTION_FLIP = R.id.action_flip;
    public static final int ACTION_ICON = R.id.action_icon;
    public static final int ACTION_REFRESH = R.id.action_refresh;
    public static final int ACTION_TEXT = R.id.action_text;
    public static final int ACTION_TRANSITION = R.id.action_transition;
    public static final int ACTION_VOLUME = R.id.action_volume;
    /**
     * Equal to the lower-case container field below; changing one without the other would make the
     * two names find different views.
     */
    public static final int CONTAINER = R.id.container;
    public static final int DIALOG_DIVIDER = R.id.dialog_divider;
    public static final int DIALOG_MESSAGE = R.id.dialog_message;
    public static final int DIALOG_TITLE = R.id.dialog_title;
    public static final int DRAG_HANDLE = R.id.drag_handle;
    public static final int EXTRAS_IMAGE = R.id.extras_image;
    public static final int EXTRAS_TEXT = R.id.extras_text;
    /**
     * The three FASTMO fields are separate ids, so a layout has to declare all three for lookups
     * through them to find views.
     */
    public static final int FASTMO_CONTAINER = R.id.fastmo_container;
    public static final int FASTMO_LABEL = R.id.fastmo_label;
    public static final int FASTMO_TITLE = R.id.fastmo_title;
    public static final int FILTERS_CONTAINER = R.id.filters_container;
    public static final int ITEM_VIEW = R.id.item_view;
    public static final int MENU_BUTTON = R.id.menu_button;
    public static final int MENU_TEXT = R.id.menu_text;
    public static final int MUSIC_IMAGE = R.id.music_image;
    public static final int PAUSE_ICON = R.id.pause_icon;
    public static final int PLAY_ICON = R.id.play_icon;
    public static final int PLAY_IMAGE = R.id.play_image;
    public static final int RANGE_SEEK_BAR = R.id.range_seek_bar;
    public static final int SELECTED_INDICATOR = R.id.selected_indicator;
    public static final int SKIP_BUTTON = R.id.skip_button;
    public static final int THUMBNAIL = R.id.thumbnail;
    /**
     * camelCase fields map to snake_case resource names, so clipList holds R.id.clip_list;
     * searching the layouts needs the resource name, not the field name.
     */
    public static final int clipList = R.id.clip_list;
    public static final int container = R.id.container;
    public static final int fragment_container = R.id.fragment_container;
    /**
     * These three ids are the ones QuotaDialogFragment reads straight from R.id after inflating
     * R.layout.info_dialog, so renaming them in the layout affects both places.
     */
    public static final int info_dialog_message = R.id.info_dialog_message;
    public static final int info_dialog_progress = R.id.info_dialog_progress;
    public static final int info_dialog_title = R.id.info_dialog_title;
    public static final int progress_bar = R.id.progress_bar;
    /**
     * reorderView holds R.id.reorder_view and scrubberBar holds R.id.scrubber_bar, following the
     * same camelCase-to-snake_case pattern.
     */
    public static final int reorderView = R.id.reorder_view;
    public static final int scrubberBar = R.id.scrubber_bar;
    public static final int seekBar = R.id.seek_bar;
    public static final int seekBarContainer = R.id.seek_bar_container;
    public static final int shareButton = R.id.share_button;
    public static final int slowmoContainer = R.id.slowmo_container;
    public static final int slowmoSubtitle = R.id.slowmo_subtitle;
    public static final int slowmoTitle = R.id.slowmo_title;
    public static final int status_text = R.id.status_text;
    public static final int toolbar = R.id.toolbar;

    /**
     * The private constructor keeps the class a constant holder.
     */
    private EditorIds() {
    }
}
