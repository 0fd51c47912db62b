/*
 * Tracks the one VideoParserView that is playing and its playable id. play hands playback over
 * from the previous view, and stopPlayback clears both fields.
 */
package app.player;

import android.content.Context;

import com.cytevo.android.sauce.player.VideoParserView;

import logging.Logger2;

/**
 * Keeps at most one feed video playing in the process: starting one stops the one before it.
 */
public final class SinglePlayerManager {
    private static final String TAG = "SinglePlayerManager";

    private final Context context;
    private VideoParserView activeView;
    private String activePlayableId;

    public SinglePlayerManager(Context context) {
        // Keeps only the application context, so the manager holds no activity.
        this.context = context.getApplicationContext();
    }

    public String getActivePlayableId() {
        return activePlayableId;
    }

    public void play(VideoParserView view, String url, String playableId) {
        Logger2.info(TAG, "play: " + playableId + " in " + context.getPackageName());
        // Playing again into the same view does not stop it first; only a different previous view
        // is stopped and marked inactive.
        if (activeView != null && activeView != view) {
            activeView.stopVideo();
            activeView.setInactive();
        }
        activeView = view;
        activePlayableId = playableId;
        view.playVideo(url);
    }

    public void stopPlayback() {
        if (activeView != null) {
            activeView.stopVideo();
        }
        // Unlike the handover in play, this path stops the view without calling setInactive on it.
        activeView = null;
        activePlayableId = null;
    }
}
