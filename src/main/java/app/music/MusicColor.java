/*
 * Copies of the two R.color ids used by the tutorial music screens; the class cannot be
 * instantiated.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Colours of the tutorial music screens.
 */
public final class MusicColor {

    public static final int placeholder = R.color.placeholder;
    public static final int selected_background = R.color.selected_background;

    private MusicColor() {
    }
}
