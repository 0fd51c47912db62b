/*
 * Mirrors the chooser's view ids from R.id, and each constant equals its R.id counterpart. A view
 * found through this class is therefore the same view as one found through R. The class holds only
 * these constants, and its private constructor blocks instances.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * View ids of the music chooser screens.
 */
public final class Ids {

    public static final int choose_music_genre_image = R.id.choose_music_genre_image;
    public static final int choose_music_item_container = R.id.choose_music_item_container;
    public static final int choose_music_item_description = R.id.choose_music_item_description;
    public static final int choose_music_item_play = R.id.choose_music_item_play;
    public static final int choose_music_item_title = R.id.choose_music_item_title;
    public static final int choose_music_progress = R.id.choose_music_progress;
    public static final int choose_music_recycler_view = R.id.choose_music_recycler_view;
    public static final int music_download_pb = R.id.music_download_pb;

    private Ids() {
    }
}
