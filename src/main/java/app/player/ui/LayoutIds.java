/*
 * Gathers the R.layout ids of the editor screens and their first-run tutorial pages under constant
 * names. Four camelCase fields drop the first_time_ prefix of their resource: reorderLayout holds
 * R.layout.first_time_reorder, and shareLayout, sliderLayout and slowmoLayout follow the same
 * pattern. The field name therefore does not match the layout file name.
 */
package app.player.ui;

import com.cytevo.android.sauce.R;

/**
 * Layouts of the editor screens, tutorial steps and info dialogs.
 */
public final class LayoutIds {

    public static final int DIALOG_CONFIRM = R.layout.dialog_confirm;
    public static final int FIRST_TIME_EDITING = R.layout.first_time_editing;
    public static final int FIRST_TIME_EXTRAS = R.layout.first_time_extras;
    public static final int FIRST_TIME_FASTMO = R.layout.first_time_fastmo;
    public static final int FIRST_TIME_FILTER = R.layout.first_time_filter;
    public static final int FIRST_TIME_MENU = R.layout.first_time_menu;
    public static final int FIRST_TIME_MUSIC = R.layout.first_time_music;
    public static final int FIRST_TIME_PLAY = R.layout.first_time_play;
    public static final int PLAYABLE_VIEW = R.layout.playable_view;
    public static final int activity_editor = R.layout.activity_editor;
    public static final int activity_load_playable = R.layout.activity_load_playable;
    public static final int activity_tutorial_editor = R.layout.activity_tutorial_editor;
    public static final int fragmentEditorList = R.layout.fragment_editor_list;
    /**
     * This is the layout QuotaDialogFragment inflates directly through R.layout.info_dialog; it
     * holds the info_dialog views listed in EditorIds.
     */
    public static final int info_dialog = R.layout.info_dialog;
    public static final int reorderLayout = R.layout.first_time_reorder;
    public static final int shareLayout = R.layout.first_time_share;
    public static final int sliderLayout = R.layout.first_time_slider;
    public static final int slowmoLayout = R.layout.first_time_slowmo;

    /**
     * The private constructor keeps the class a constant holder.
     */
    private LayoutIds() {
    }
}
