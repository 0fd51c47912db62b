/*
 * Builds a video thumbnail file synchronously on the calling thread, and reuses one already stored
 * for the same video key. For a cached file the callback gets only onSuccess; otherwise it gets
 * onStart, then onError or onSuccess.
 */
package app.thumbnail;

import android.content.Context;

import app.core2.AppStorage;
import app.ffmpeg.VideoEditor;

import java.io.File;

import logging.Logger2;

public class ThumbnailBuilder {
    private final static String TAG = "ThumbnailBuilder";
    private final Context context;

    public ThumbnailBuilder(Context c) {
        this.context = c;
    }

    /**
     * Only logs the progress; the callback is never told of it.
     */
    private static void reportProgress(int percents) {
        Logger2.i(TAG, "onProgressUpdate: " + percents);
    }

    public File buildEditThumbnail(final File src, final String videoKey, final ThumbnailCallback callback) {
        Logger2.log(TAG, "buildEditThumbnail");

        File destinationFile = AppStorage.getVideoThumbFile(context, videoKey);
        Logger2.log(TAG, "buildEditThumbnail: dest: " + destinationFile);

        // An existing file counts as done, and its contents are not checked.
        if (destinationFile.exists()) {
            Logger2.log(TAG, "buildEditThumbnail: dest: exists");
            callback.onSuccess();
            return destinationFile;
        }

        callback.onStart();
        try {
            VideoEditor editor = VideoEditor.create(context);
            editor.setCallback(percents -> reportProgress(percents));
            boolean isSuccess = editor.extractThumbnail(src.getAbsolutePath(), destinationFile.getAbsolutePath(), 1000);
            if (!isSuccess) {
                Logger2.log(TAG, "buildEditThumbnail: !success");
                callback.onError();
                // Removes any partial output so that a later call does not take it for a cached
                // thumbnail and report success.
                destinationFile.delete();
                return null;
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "buildEditThumbnail: Exception", e);
            callback.onError();
            destinationFile.delete();
            return null;
        }

        callback.onSuccess();
        return destinationFile;
    }
}
