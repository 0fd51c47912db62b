/*
 * Holds string resource ids for the highlight editor's analytics: one category, plus actions that
 * name which encoder path was tried and how it ended.
 */
package upload;

import com.cytevo.android.sauce.R;

/**
 * Analytics names sent by the highlight editor for each encoding path and its outcome.
 */
public final class StringRes {

    /**
     * Each constant is a resource id equal to the R.string value it copies, not text. Resolve it
     * with Context.getString before sending.
     */
    public static final int analytics_category_high_editor = R.string.analytics_category_high_editor;
    public static final int analytics_action_ffmpeg_fallback = R.string.analytics_action_ffmpeg_fallback;
    public static final int analytics_action_ffmpeg_faststart_success = R.string.analytics_action_ffmpeg_faststart_success;
    public static final int analytics_action_ffmpeg_faststart_failure = R.string.analytics_action_ffmpeg_faststart_failure;
    public static final int analytics_action_ffmpeg_cancelled = R.string.analytics_action_ffmpeg_cancelled;
    public static final int analytics_action_try_mediacodec = R.string.analytics_action_try_mediacodec;
    public static final int analytics_action_mediacodec_success = R.string.analytics_action_mediacodec_success;
    public static final int analytics_action_mediacodec_cancelled = R.string.analytics_action_mediacodec_cancelled;
    public static final int analytics_action_mediacodec_failed = R.string.analytics_action_mediacodec_failed;
    public static final int analytics_action_started = R.string.analytics_action_started;
    public static final int analytics_action_high_complete = R.string.analytics_action_high_complete;

    /**
     * The constructor is private and never called here, so the class serves only as a holder of
     * constants.
     */
    private StringRes() {
    }
}
