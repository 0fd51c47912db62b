/*
 * Manages JPEG thumbnails of videos in a private app directory named thumbnails. A thumbnail is
 * made once per name through VideoEditor.extractThumbnail and returned from disk on later calls.
 * The result is null when extraction fails.
 */
package app.ffmpeg;

import android.content.Context;

import java.io.File;

import logging.Logger2;

public class ThumbnailCache {

    // get thumbnail directory
    public static File getThumbnailDir(Context context) {
        File dir = context.getDir("thumbnails", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            // Only the last directory level is created here; getThumbnailFile uses mkdirs instead.
            dir.mkdir();
        }
        return dir;
    }

    //Extract a thumbnail from a video at the given second, reusing a cached one if present
    public static File getVideoThumbnail(Context context, String name, File path, int second) {
        Logger2.info("Thumbnails", "getVideoThumbnail: " + path.getAbsolutePath());
        File cacheFile = getThumbnailFile(context, name);
        // The cache is keyed only by name, so a later call with another path or second still
        // returns the first file made for that name.
        if (cacheFile.exists()) {
            return cacheFile;
        }
        try {
            VideoEditor videoEditor = VideoEditor.create(context);
            Boolean r = videoEditor.extractThumbnail(path.getAbsolutePath(), cacheFile.getAbsolutePath(), second);
            // A null result would throw when unboxed, which the catch turns into a null return
            // like any other failure.
            if (r)
                return cacheFile;
        } catch (Exception e) {
            Logger2.error("Thumbnails", "getVideoThumbnail: Exception", e);
        }
        return null;
    }

    public static File getThumbnailFile(Context context, String name) {
        File thumbnailDir = getThumbnailDir(context);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }
        // Example: the name "clip7" maps to "clip7_thm.jpg" inside the thumbnails directory.
        return new File(thumbnailDir, name + "_thm.jpg");
    }
}
