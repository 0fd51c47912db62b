/*
 * Two chooser string ids, each equal to its R.string value; the private constructor blocks
 * instances.
 */
package app.music;

import com.cytevo.android.sauce.R;

/**
 * Strings of the music chooser screens.
 */
public final class Strings {

    public static final int downloading = R.string.downloading;
    public static final int preview_not_available_offline = R.string.preview_not_available_offline;

    private Strings() {
    }
}
