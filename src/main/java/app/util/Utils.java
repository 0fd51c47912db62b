/*
 * Holds a static helper that compares the current thread's Looper with the main Looper.
 */
package app.util;

import android.os.Looper;

public final class Utils {

    private Utils() {
    }

    /** True when called on the main (UI) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
