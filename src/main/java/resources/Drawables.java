/*
 * Re-exports one R drawable id under a shared name; it cannot be instantiated.
 */
package resources;

import com.cytevo.android.sauce.R;

/**
 * Drawables of the shared UI widgets.
 */
public final class Drawables {
    public static final int dot = R.drawable.dot;

    private Drawables() {
    }
}
