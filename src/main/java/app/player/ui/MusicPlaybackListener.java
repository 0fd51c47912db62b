/*
 * Declares callbacks for track changes and stopped playback, plus a shuffle query.
 */
package app.player.ui;

import com.cytevo.android.music.MusicItem;

public interface MusicPlaybackListener {

    boolean isShuffleEnabled();

    void onTrackChanged(MusicItem item);

    void onPlaybackStopped();
}
