/*
 * Holds the drawable resource IDs for the two numbered circle badges and the 720 and 1080 video
 * stamps.
 */
package app.ffmpeg;

import com.cytevo.android.sauce.R;

public final class DrawableIds {

    public static final int first;

    public static final int second;

    public static final int VIDEO_STAMP_720 = R.drawable.video_stamp_720;

    public static final int VIDEO_STAMP_1080 = R.drawable.video_stamp_1080;

    static {
        first = R.drawable.one_in_circle;
        second = R.drawable.two_in_circle;
    }
}
