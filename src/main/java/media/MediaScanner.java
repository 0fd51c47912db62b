/*
 * Maps an album name to a folder under the shared pictures directory and asks the media scanner to
 * index single files. Every factory, whether the static create or a Companion method, builds a new
 * instance, so nothing is cached between calls.
 */
package media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * A named album in the shared pictures directory, and gallery scans of files so they show up
 * in (or, once deleted, drop out of) the device gallery.
 */
public final class MediaScanner {
    public static final Companion Companion = new Companion();

    private final String albumName;

    private MediaScanner(String albumName) {
        this.albumName = albumName;
    }

    /** The album's directory, created when missing. */
    public final File getDirectory(Context context) {
        // The path depends only on albumName; the context argument is not used.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The album's directory in the shared pictures directory, created when missing. */
    public final File getStorageDir(Context context) {
        return getDirectory(context);
    }

    public static MediaScanner create(String albumName) {
        return Companion.forAlbum(albumName);
    }

    public final void scanFile(Context context, File file, boolean isVideo, MediaScannerConnection.OnScanCompletedListener listener) {
        // Null MIME types let the scanner infer the type from the file extension; videos get the
        // wildcard video type.
        String[] mimeTypes = isVideo ? new String[]{"video/*"} : null;
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, mimeTypes, listener);
    }

    /** Bit 8 of mask means the listener was left out. */
    public static void scanFile(MediaScanner scanner, Context context, File file, boolean isVideo,
                                MediaScannerConnection.OnScanCompletedListener listener, int mask, Object unused) {
        // Only the value 8 matters: a mask of 8 drops the listener and 0 keeps it; the last
        // argument is ignored.
        if ((mask & 8) != 0) {
            listener = null;
        }
        scanner.scanFile(context, file, isVideo, listener);
    }

    public static final class Companion {
        private Companion() {
        }

        public final MediaScanner forAlbum(String albumName) {
            return new MediaScanner(albumName);
        }

        /**
         * Like forAlbum, returns a fresh instance rather than a shared one.
         */
        public final MediaScanner getInstance(String albumName) {
            return forAlbum(albumName);
        }

        public final MediaScanner forAppName(String appName) {
            return forAlbum(appName);
        }
    }
}
