/*
 * Re-exports one R string id under a shared name; it cannot be instantiated.
 */
package resources;

import com.cytevo.android.sauce.R;

/**
 * Strings of the shared UI widgets.
 */
public final class Strings {
    public static final int tabPosition = R.string.tab_position;

    private Strings() {
    }
}
