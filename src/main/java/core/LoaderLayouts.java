/*
 * Exposes the app's dot_dot_dot_loader layout id as a constant, so callers do not need the app's R
 * class.
 */
package core;

import com.cytevo.android.sauce.R;

/**
 * Layout of the dot-dot-dot loading indicator.
 */
public final class LoaderLayouts {

    public static final int dot_dot_dot_loader = R.layout.dot_dot_dot_loader;

    private LoaderLayouts() {
    }
}
