/*
 * Declares playback commands for music items, plus registering the listener that receives playback
 * events.
 */
package app.player.ui;

import com.cytevo.android.music.MusicItem;

public interface MusicController {

    void playItem(MusicItem item);

    void skipNext();

    void pausePlayback();

    void stopPlayback();

    void seekTo(int pos);

    void setListener(MusicPlaybackListener listener);
}
