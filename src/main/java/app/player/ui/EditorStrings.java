/*
 * Gathers the R.string ids of the editor screens under constant names. Several ids appear twice,
 * under an upper-case and a lower-case name: the FFMPEG and MEDIACODEC started, completed and
 * failed messages, and GA_CATEGORY_EDITING with ga_category_editing. Either spelling therefore
 * resolves to the same text, and callers may use both.
 */
package app.player.ui;

import com.cytevo.android.sauce.R;

/**
 * Strings of the editor screens, tutorial steps and info dialogs, and the analytics names they send.
 */
public final class EditorStrings {

    /**
     * The four ANALYTICS fields take the tutorial category and its intro, share and step action
     * names from ga_ string resources, so renaming a sent name means editing the resource, not
     * this class.
     */
    public static final int ANALYTICS_CATEGORY = R.string.ga_category_tutorial;
    public static final int ANALYTICS_INTRO_ACTION = R.string.ga_action_tutorial_intro;
    public static final int ANALYTICS_SHARE_ACTION = R.string.ga_action_tutorial_share;
    public static final int ANALYTICS_STEP_ACTION = R.string.ga_action_tutorial_step;
    public static final int CANCEL = R.string.cancel;
    public static final int COPY = R.string.copy;
    public static final int DELETE = R.string.delete;
    /**
     * DELETE_TITLE and DELETE_MESSAGE point at the confirm_delete_clip pair, while DELETE is the
     * separate plain delete label.
     */
    public static final int DELETE_MESSAGE = R.string.confirm_delete_clip_message;
    public static final int DELETE_TITLE = R.string.confirm_delete_clip_title;
    public static final int FASTMO_SLIDE_A = R.string.fastmo_slide_a;
    public static final int FASTMO_SLIDE_B = R.string.fastmo_slide_b;
    /**
     * Each of these three ids is also exposed below under a lower-case name, so changing the
     * resource changes both fields.
     */
    public static final int FFMPEG_PROCESS_COMPLETED = R.string.ffmpeg_process_completed;
    public static final int FFMPEG_PROCESS_FAILED = R.string.ffmpeg_process_failed;
    public static final int FFMPEG_PROCESS_STARTED = R.string.ffmpeg_process_started;
    /**
     * FLIP and COPY share their names with the IC_FLIP and IC_COPY drawables and with the
     * ACTION_FLIP and ACTION_COPY ids.
     */
    public static final int FLIP = R.string.flip;
    public static final int GA_ACTION_COMPRESS_NEEDED = R.string.ga_action_compress_needed;
    public static final int GA_CATEGORY_EDITING = R.string.ga_category_editing;
    /**
     * The MEDIACODEC trio mirrors the FFMPEG trio above: a started, a completed and a failed
     * message each.
     */
    public static final int MEDIACODEC_PROCESS_COMPLETED = R.string.mediacodec_process_completed;
    public static final int MEDIACODEC_PROCESS_FAILED = R.string.mediacodec_process_failed;
    public static final int MEDIACODEC_PROCESS_STARTED = R.string.mediacodec_process_started;
    public static final int MENU_HINT = R.string.menu_hint;
    public static final int PAUSE_DESCRIPTION = R.string.pause_description;
    public static final int PLAY_DESCRIPTION = R.string.play_description;
    public static final int RANGE_TOO_SHORT = R.string.range_too_short;
    /**
     * The two TRANSITION strings match by name the two IC_TRANSITION drawables in DrawableIds.
     */
    public static final int TRANSITION_FADE = R.string.transition_fade;
    public static final int TRANSITION_INSTANT = R.string.transition_instant;
    public static final int VIDEO_NUMBER = R.string.video_number;
    /**
     * The four VOLUME strings match by name the four IC_VOLUME drawables in DrawableIds: full,
     * lowered, music lowered and video lowered.
     */
    public static final int VOLUME_FULL = R.string.volume_full;
    public static final int VOLUME_LOWERED = R.string.volume_lowered;
    public static final int VOLUME_MUSIC_LOWERED = R.string.volume_music_lowered;
    public static final int VOLUME_VIDEO_LOWERED = R.string.volume_video_lowered;
    /**
     * This albumTitle is a string id; PlaceholderIds has a colour id under the same name, so the
     * class prefix decides which one a call gets.
     */
    public static final int albumTitle = R.string.album_title;
    public static final int compressing_status = R.string.compressing_status;
    /**
     * dialog_ok holds R.string.ok, the same label QuotaDialogFragment uses for its positive
     * button.
     */
    public static final int dialog_ok = R.string.ok;
    public static final int errorInvalidExtras = R.string.error_invalid_extras;
    /**
     * These lower-case fields hold exactly the same ids as FFMPEG_PROCESS_COMPLETED,
     * FFMPEG_PROCESS_FAILED and FFMPEG_PROCESS_STARTED above.
     */
    public static final int ffmpeg_process_completed = R.string.ffmpeg_process_completed;
    public static final int ffmpeg_process_failed = R.string.ffmpeg_process_failed;
    public static final int ffmpeg_process_started = R.string.ffmpeg_process_started;
    /**
     * The lower-case ga_action fields hold further analytics action names; ga_screen_editor below
     * is a screen name rather than an action.
     */
    public static final int ga_action_clip_too_short = R.string.ga_action_clip_too_short;
    public static final int ga_action_import_audio = R.string.ga_action_import_audio;
    public static final int ga_action_import_file = R.string.ga_action_import_file;
    public static final int ga_action_space_required_dialog = R.string.ga_action_space_required_dialog;
    public static final int ga_action_user_editing_complete = R.string.ga_action_user_editing_complete;
    public static final int ga_action_video_upload_error = R.string.ga_action_video_upload_error;
    /**
     * Holds the same id as GA_CATEGORY_EDITING above.
     */
    public static final int ga_category_editing = R.string.ga_category_editing;
    public static final int ga_screen_editor = R.string.ga_screen_editor;
    public static final int image_import_started = R.string.image_import_started;
    public static final int image_import_success = R.string.image_import_success;
    public static final int info_title = R.string.info_title;
    /**
     * Holds the same ids as the MEDIACODEC fields above.
     */
    public static final int mediacodec_process_completed = R.string.mediacodec_process_completed;
    public static final int mediacodec_process_failed = R.string.mediacodec_process_failed;
    public static final int mediacodec_process_started = R.string.mediacodec_process_started;
    public static final int message_info_text = R.string.message_info_text;
    public static final int notice_message = R.string.notice_message;
    public static final int open_storage_settings = R.string.open_storage_settings;
    /**
     * The four player_error strings cover a title, a message and two button labels, close and send
     * report.
     */
    public static final int player_error_close = R.string.player_error_close;
    public static final int player_error_message = R.string.player_error_message;
    public static final int player_error_send_report = R.string.player_error_send_report;
    public static final int player_error_title = R.string.player_error_title;
    public static final int progress_info_message = R.string.progress_info_message;
    /**
     * The slowmo strings come as an on pair and an off pair, each with a title and a subtitle.
     */
    public static final int slowmoOffSubtitle = R.string.slowmo_off_subtitle;
    public static final int slowmoOffTitle = R.string.slowmo_off_title;
    public static final int slowmoOnSubtitle = R.string.slowmo_on_subtitle;
    public static final int slowmoOnTitle = R.string.slowmo_on_title;
    /**
     * space_required_title and space_required_message sit beside open_storage_settings and
     * ga_action_space_required_dialog in the same list.
     */
    public static final int space_required_message = R.string.space_required_message;
    public static final int space_required_title = R.string.space_required_title;
    public static final int titled_info_message = R.string.titled_info_message;
    public static final int tutorial_editor_screen = R.string.tutorial_editor_screen;
    public static final int video_import_started = R.string.video_import_started;
    public static final int video_import_success = R.string.video_import_success;

    /**
     * The private constructor keeps the class a constant holder.
     */
    private EditorStrings() {
    }
}
