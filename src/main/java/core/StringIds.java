/*
 * Exposes three of the app's string resource ids as constants; the private constructor prevents
 * instances.
 */
package core;

import com.cytevo.android.sauce.R;

/**
 * Strings of the feedback dialogs.
 */
public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int error_title = R.string.error_title;
    public static final int ok = R.string.ok;

    private StringIds() {
    }
}
