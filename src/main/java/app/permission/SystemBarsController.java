/*
 * Hides or shows the status and navigation bars of a window. From API 30 it uses the insets
 * controller, and before that it uses system UI visibility flags. From API 28 it also lets content
 * extend into display cutouts. Hiding lays content out edge to edge, and showing undoes that.
 */
package app.permission;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

public final class SystemBarsController {
    public static final SystemBarsController INSTANCE = new SystemBarsController();

    private SystemBarsController() {
    }

    private final void hideSystemBarsApi30(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
        // A decor view that is not attached yields no controller, and then nothing is hidden even
        // though edge-to-edge is already set.
        if (windowInsetsController == null) return;
        // 2 is BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE: a swipe shows the bars briefly and they then
        // hide again.
        windowInsetsController.setSystemBarsBehavior(2);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    private final void hideSystemBarsLegacy(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        View view = window.getDecorView();

        // Immersive sticky with fullscreen and hide-navigation hides both bars and re-hides them
        // after a swipe reveals them. The layout flags keep content laid out as if the bars were
        // gone.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        view.setSystemUiVisibility(flags);
    }

    private final void showSystemBarsApi30(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, true);
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
        if (windowInsetsController == null) return;
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
    }

    private final void showSystemBarsLegacy(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, true);
        View view = window.getDecorView();
        // Clearing every flag restores both bars and normal layout.
        view.setSystemUiVisibility(0);
    }

    public final void hideSystemBars(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        if (Build.VERSION.SDK_INT >= 30) {
            hideSystemBarsApi30(window);
        } else {
            hideSystemBarsLegacy(window);
        }
    }

    public final void showSystemBars(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        if (Build.VERSION.SDK_INT >= 30) {
            showSystemBarsApi30(window);
        } else {
            showSystemBarsLegacy(window);
        }
    }

    public final void enableCutoutMode(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, which lets content reach into a
            // cutout on the short edges of the screen.
            attributes.layoutInDisplayCutoutMode = 1;
        }
    }
}
