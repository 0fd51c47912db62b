/*
 * One-method callback; implementers must handle a null item as well as a real one.
 */
package app.music;

import com.cytevo.android.music.MusicItem;

/**
 * Told when the music for the editor has been chosen and is ready (downloaded) to use. A null
 * item means no music.
 */
public interface GenreListener {

    void onMusicItemReady(MusicItem musicItem);
}
