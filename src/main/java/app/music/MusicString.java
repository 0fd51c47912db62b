/*
 * Single string id, equal to its R.string value; the class cannot be instantiated.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Strings of the tutorial music screens.
 */
public final class MusicString {

    public static final int selected_title = R.string.selected_title;

    private MusicString() {
    }
}
