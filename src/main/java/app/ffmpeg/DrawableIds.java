package app.ffmpeg;

import com.cytevo.android.sauce.R;

public final class DrawableIds {

    public static final int first;

    public static final int second;

    static {
        first = R.drawable.one_in_circle;
        second = R.drawable.two_in_circle;
    }
}
