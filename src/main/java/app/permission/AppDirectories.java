/*
 * Resolves the app's private storage and album directories, creating the private ones on first
 * use, and empties the private "stored" directory.
 */
package app.permission;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;
import media.MediaScanner;

import java.io.File;
import java.io.IOException;

public final class AppDirectories {
    public static final AppDirectories INSTANCE = new AppDirectories();

    public static final File getStoredDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is Context.MODE_PRIVATE. The exists check recreates the directory if it has gone
        // missing.
        File dir = context.getDir("stored", 0);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intrinsics.checkNotNullExpressionValue(dir, "dir");
        return dir;
    }

    public static final File getPicturesDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.info("AppDir", "getExternalPicturesDir");
        // Unlike the other getters, this directory is not created here. A null directory makes the
        // following check throw.
        File dir = MediaScanner.Companion.forAlbum("Sauce").getDirectory(context);
        Intrinsics.checkNotNull(dir);
        return dir;
    }

    public static final File getThumbnailsDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = context.getDir("thumbnails", 0);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intrinsics.checkNotNullExpressionValue(dir, "dir");
        return dir;
    }

    private AppDirectories() {
    }

    public final void clearApiCachesStorageDir(Context context) {
        File[] listFiles;
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.info("AppDir", "clearAPICachesStorageDir");
        File storedDir = context.getDir("stored", 0);
        // listFiles returns null when the path is not a readable directory, so that case is
        // skipped along with a missing directory. Only direct children are deleted, and the
        // success message is logged whatever delete returns.
        if (storedDir.exists() && (listFiles = storedDir.listFiles()) != null) {
            for (File it : listFiles) {
                try {
                    // never runs; lets the IOException handler below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    it.delete();
                    Logger2.info("AppDir", "clearAccountData: Deleted '" + it + '\'');
                } catch (IOException e) {
                    Logger2.error("AppDir", "clearAccountData: failed to delete '" + it + '\'', e);
                }
            }
        }
    }
}
