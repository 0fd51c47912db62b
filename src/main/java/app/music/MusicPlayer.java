/*
 * Plays one music file at a time on a looping MediaPlayer, taking the file from the preview
 * directory or from the music cache. play resets an existing player or creates a new one, so it
 * still works after stop, which releases the player and clears the current file. resume, seekTo
 * and setVolume act only when both the player and a current file exist; pause needs only the
 * player.
 */
package app.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.cytevo.android.music.MusicItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import logging.Logger2;

public class MusicPlayer {
    /**
     * Set by play and cleared by stop; the guards in resume, seekTo and setVolume test it.
     */
    private File currentFile;
    private MediaPlayer mediaPlayer;
    private Context context;

    public MusicPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
    }

    public void pause() {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "pauseMusic");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void play(MusicItem musicItem, boolean cache) {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "playMusic: "+musicItem);

        FileInputStream fis = null;
        try {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                else {
                    // Reset returns an existing player to its idle state so a new data source can
                    // be set.
                    mediaPlayer.reset();
                }

                if (cache) {
                    File previewDir = MusicStorage.getPreviewDir(context);
                    String url = musicItem.getUrl();
                    // The preview name joins the genre, an underscore and the URL's last path
                    // segment. Example: genre Pop and a URL ending in /track.mp3 give
                    // Pop_track.mp3 in the preview directory.
                    String filename = musicItem.getGenre() + "_" + url.substring(url.lastIndexOf("/") + 1);
                    currentFile = new File(previewDir, filename);
                }
                else {
                    currentFile = MusicCache.getMusicFile(context, musicItem.getName());
                }

                Logger2.debug(TAG, "playMusic: mMusicFile: " + currentFile.getAbsolutePath());
                // The stream is closed in finally once the player has taken its descriptor.
                fis = new FileInputStream(currentFile);
                mediaPlayer.setDataSource(fis.getFD());
                // prepare blocks until the file is ready; playback then loops until stopped.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (IOException e) {
                Logger2.warn("MusicPlayer", "playMusic: IOException", e);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger2.error("MusicPlayer", "downloadMusicSync: IOException", e);
                }
            }
        }
    }

    public void resume() {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "resumeMusic");
        if (mediaPlayer != null && currentFile != null) {
            // start continues from the position where pause left off.
            mediaPlayer.start();
        }
    }

    public void seekTo(int msec) {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "seekTo: " + msec);
        if (mediaPlayer != null && currentFile != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setVolume(float v) {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "setVolume: " + v);
        if (mediaPlayer != null && currentFile != null) {
            mediaPlayer.setVolume(v, v);
        }
    }

    /**
     * After release the player is null, so a later play creates a new one.
     */
    public void stop() {
        final String TAG = "MusicPlayer";
        Logger2.debug(TAG, "stopMusic");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentFile = null;
        }
    }
}
