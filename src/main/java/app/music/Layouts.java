/*
 * Holds the two chooser layout ids as copies of their R.layout values; the private constructor
 * blocks instances.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Layouts of the music chooser screens.
 */
public final class Layouts {

    public static final int choose_music_fragment = R.layout.choose_music_fragment;
    public static final int choose_music_item = R.layout.choose_music_item;

    private Layouts() {
    }
}
