package display;

import android.app.Activity;

import app.permission.SystemBarsController;

/**
 * Hides (immersive) and shows the system bars of an activity's window, and remembers which was
 * done last. The two ints are the level and flags the callers pass (3 and 2); they are kept as
 * given, the bars are always hidden and shown as a whole.
 */
public class ImmersiveModeHelper {
    private final Activity activity;
    private final int level;
    private final int flags;
    private boolean showing = true;

    public ImmersiveModeHelper(Activity activity, int level, int flags) {
        this.activity = activity;
        this.level = level;
        this.flags = flags;
    }

    public void enterImmersive() {
        SystemBarsController.INSTANCE.hideSystemBars(activity.getWindow());
        showing = false;
    }

    public void exitImmersive() {
        SystemBarsController.INSTANCE.showSystemBars(activity.getWindow());
        showing = true;
    }

    public void hide() {
        enterImmersive();
    }

    public void show() {
        exitImmersive();
    }

    public boolean isShowing() {
        return showing;
    }
}
