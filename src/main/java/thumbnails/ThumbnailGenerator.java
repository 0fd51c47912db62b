/*
 * Caches thumbnails on disk by uniqueId, through the path that AppStorage gives. VideoEditor
 * writes the frame straight to that path, so the file is also the success signal.
 */
package thumbnails;

import android.content.Context;

import app.core2.AppStorage;
import app.ffmpeg.VideoEditor;

import java.io.File;

import logging.Logger2;

/**
 * Extracts one frame of a video into the thumbnail file kept for uniqueId.
 */
public final class ThumbnailGenerator {
    private static final String TAG = "ThumbnailGenerator";

    private ThumbnailGenerator() {
    }

    /**
     * Synchronous. Returns the thumbnail file (reused when it already exists), or null on failure.
     */
    public static File createThumbnail(Context context, String uniqueId, File src, int timeInMillis) {
        File destinationFile = AppStorage.getVideoThumbFile(context, uniqueId);
        // A zero-length file counts as missing, so an empty leftover is generated again.
        if (destinationFile.exists() && destinationFile.length() > 0) {
            return destinationFile;
        }
        try {
            VideoEditor editor = VideoEditor.create(context);
            // timeInMillis chooses the frame's position in the source video.
            if (!editor.extractThumbnail(src.getAbsolutePath(), destinationFile.getAbsolutePath(), timeInMillis)) {
                Logger2.i(TAG, "createThumbnail: !success");
                // A failed or thrown extraction deletes the destination, so a partial file isn't
                // served later as a cached thumbnail.
                destinationFile.delete();
                return null;
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "createThumbnail: Exception", e);
            destinationFile.delete();
            return null;
        }
        return destinationFile;
    }
}
