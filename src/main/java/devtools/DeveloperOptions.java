/*
 * Singleton that reports whether developer settings may be shown, by testing the FLAG_DEBUGGABLE
 * bit in the application info reached through App.Companion.getContext().
 */
package devtools;

import android.content.pm.ApplicationInfo;

import com.cytevo.android.sauce.App;

/**
 * Gate for the developer-only settings screen.
 */
public final class DeveloperOptions {

    /**
     * The only instance, since the constructor is private.
     */
    public static final DeveloperOptions INSTANCE = new DeveloperOptions();

    private DeveloperOptions() {
    }

    /**
     * True only in a debuggable build, so release users never see the developer screen.
     */
    public final boolean isAvailable() {
        return (App.Companion.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
