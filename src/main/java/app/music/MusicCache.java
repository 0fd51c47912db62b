/*
 * Maps a key to a file in the music directory that MusicStorage gives, and reports whether that
 * file exists. fetchFile downloads an item into the file named by its id. Lookups only check the
 * file system, so a file counts as cached whenever it exists, whatever it holds.
 */
package app.music;

import android.content.Context;

import com.cytevo.android.music.MusicItem;

import java.io.File;

import logging.Logger2;

/**
 * Downloaded music files, kept in the private music directory under the given key (item name or
 * id, as the caller passes it).
 */
public final class MusicCache {

    private static final String TAG = "MusicCache";

    private MusicCache() {
    }

    /**
     * The file for key in the music directory, whether or not it exists yet.
     */
    public static File getMusicFile(Context context, String key) {
        return new File(MusicStorage.getMusicDir(context), key);
    }

    /**
     * The cached file for key, or null if it has not been downloaded.
     */
    public static File getCachedFile(Context context, String key) {
        File file = getMusicFile(context, key);
        return file.exists() ? file : null;
    }

    /**
     * Downloads the item into the cache on the calling thread, and returns the file, or null if it
     * could not be downloaded.
     */
    public static File fetchFile(Context context, MusicItem musicItem) {
        Logger2.info(TAG, "fetchFile: " + musicItem);
        // Without an id there is no file name, and without a url there is nothing to fetch. Either
        // case returns null before any download starts.
        if (musicItem.getId() == null || musicItem.getUrl() == null) {
            return null;
        }
        // The file is named by the item id, so getCachedFile finds this download only when it is
        // given that same id.
        File file = getMusicFile(context, musicItem.getId());
        MusicDownloadTask.factory.downloadMusicSync(MusicStorage.getMusicDir(context), musicItem.getUrl(), file, null, null);
        // Success is judged only by whether the target file exists once the call returns; the
        // call's own outcome is not looked at.
        return file.exists() ? file : null;
    }
}
