/*
 * Declares one callback that receives a music item after an update.
 */
package app.player.ui;

import com.cytevo.android.music.MusicItem;

public interface MusicItemListener {

    void onMusicItemUpdated(MusicItem item);
}
