/*
 * Each constant holds the same int as its R.drawable entry. The class only groups them, and its
 * private constructor blocks instances.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Drawables of the music chooser screens.
 */
public final class Drawables {

    public static final int genre_placeholder = R.drawable.genre_placeholder;
    public static final int ic_music_selected = R.drawable.ic_music_selected;
    public static final int ic_music_unselected = R.drawable.ic_music_unselected;

    private Drawables() {
    }
}
