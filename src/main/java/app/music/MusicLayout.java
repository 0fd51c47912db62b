/*
 * Holds two tutorial layout ids, each equal to its R.layout value; the private constructor blocks
 * instances.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Layouts of the tutorial music screens.
 */
public final class MusicLayout {

    public static final int fragment_tutorial_choose_music = R.layout.fragment_tutorial_choose_music;
    public static final int view_tutorial_music = R.layout.view_tutorial_music;

    private MusicLayout() {
    }
}
