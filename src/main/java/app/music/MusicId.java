/*
 * Gathers the tutorial screens' view ids, each equal to its R.id value, so a lookup through this
 * class or through R finds the same view.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * View ids of the tutorial music screens.
 */
public final class MusicId {

    public static final int background = R.id.background;
    public static final int genre_image = R.id.genre_image;
    public static final int music_list = R.id.music_list;
    public static final int save_container = R.id.save_container;
    public static final int text = R.id.text;
    public static final int title = R.id.title;

    private MusicId() {
    }
}
