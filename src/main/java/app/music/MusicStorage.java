/*
 * Returns the app-private music and preview directories, creating each one if it is missing.
 */
package app.music;

import android.content.Context;

import java.io.File;

public class MusicStorage {
    public static File getMusicDir(Context ctx) {
        final File dir = ctx.getDir("music", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Package-private; MusicPlayer stores preview files here.
     */
    static File getPreviewDir(Context ctx) {
        File dir = ctx.getDir("preview", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
