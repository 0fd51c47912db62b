package ui.window;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemBarUtils {

    /*----------------------------------------------------------------------------------------------
     *                                         Transparency
     *--------------------------------------------------------------------------------------------*/

    /**
     * @param activity Activity.
     */
    public static void makeNavigationBarTransparent(Activity activity) {
        // Guards the Window overload below, which calls an API 21 method and has no version check
        // of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeNavigationBarTransparent(activity.getWindow());
        }
    }

    public static void makeNavigationBarTransparent(Window window) {
        View v = window.getDecorView();
        int flags = v.getSystemUiVisibility();
        // The flags are ORed into the current ones, so visibility flags set earlier survive.
        // Content is laid out beneath the navigation bar, and LAYOUT_STABLE keeps the insets fixed
        // as bars show and hide.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        v.setSystemUiVisibility(flags);
        // Color 0 has zero alpha, so the bar is fully transparent.
        window.setNavigationBarColor(0);
    }


    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeStatusBarTransparent(activity.getWindow());
        }
    }

    public static void makeStatusBarTransparent(Window window) {
        View v = window.getDecorView();
        int flags = v.getSystemUiVisibility();
        // Lets content draw beneath the status bar while keeping the other flags.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        v.setSystemUiVisibility(flags);
        window.setStatusBarColor(0);
    }

    /*----------------------------------------------------------------------------------------------
     *                                         Coloring
     *--------------------------------------------------------------------------------------------*/

    /**
     * This will set the color if the current API is 21 or above. If below 21, this is a noop.
     *
     * @param activity Activity.
     * @param color Color for the navigation bar.
     */
    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNavigationBarColor(activity.getWindow(), color);
        }
    }

    /**
     * @param window Window for this activity.
     * @param color Color for the navigation bar.
     */
    public static void setNavigationBarColor(Window window, int color) {
        // Bar colors are only drawn when the window draws the system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /**
     * This will set the color if the current API is 21 or above. If below 21, this is a noop.
     *
     * @param activity Activity.
     * @param color Color for the status bar.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(activity.getWindow(), color);
        }
    }

    /**
     * @param window Window for this activity.
     * @param color Color for the status bar.
     */
    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /*----------------------------------------------------------------------------------------------
     *                                         Darkening
     *--------------------------------------------------------------------------------------------*/

    /**
     * Darkens the status bar text to make it visible on light background.
     *
     * @param activity Activity.
     * @param dark Whether the text and icons should be black or white.
     * @return <code>true</code> if the operation succeed. <code>false</code> if not.
     */
    public static boolean setDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();

        return setDarkMode(window, dark);
    }

    /**
     * Darkens the status bar text to make it visible on light background.
     *
     * @param window Window for this {@link Activity}.
     * @param dark Whether the text and icons should be black or white.
     * @return <code>true</code> if the operation succeed. <code>false</code> if not.
     */
    public static boolean setDarkMode(Window window, boolean dark) {
        // Vendor hooks are tried first. After a vendor success, the standard flag is still set so
        // that API 23 and later agree. Returns false only when no route applied, for example below
        // API 23 on other devices.
        if (setMiuiDarkStatusBar(window, dark)) {
            setLightStatusBarIcons(window, dark);
            return true;
        } else if (setMeizuDarkStatusBar(window, dark)) {
            setLightStatusBarIcons(window, dark);
            return true;
        } else {
            return setLightStatusBarIcons(window, dark);
        }
    }

    private static boolean setLightStatusBarIcons(Window window, boolean darkTextColor) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            if (darkTextColor) {
                // A set bit means dark icons. Only this bit is touched.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Darkens the text in the status bar for MIUI. We use private APIs.
     *
     * @param window Window for getting data.
     * @param dark Darken or lighten.
     * @return <code>true</code> if the operation succeed. <code>false</code> if not.
     */
    private static boolean setMiuiDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        Class<?> clazz = window.getClass();

        try {
            int darkModeFlag;
            // Builds without this class throw here, which lands in the catch and returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

            if (dark) {
                // The flag serves as both value and mask, so only that one bit changes: it is set
                // when dark and cleared otherwise.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//设置黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }

            result = true;
        } catch (Exception e) { /* Do nothing. */ }

        return result;
    }

    /**
     * Darkens the text in the status bar for Meizu devices.
     *
     * @param window Window for getting data.
     * @param dark Darken or lighten.
     * @return <code>true</code> if the operation succeed. <code>false</code> if not.
     */
    private static boolean setMeizuDarkStatusBar(Window window, boolean dark) {
        boolean result = false;

        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // These fields exist only on some builds. Elsewhere getDeclaredField throws and the
            // method returns false.
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The field is static, so null is passed as the receiver.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);

            // Changes one bit and keeps the rest. For example, flags 0b0100 with bit 0b0001 become
            // 0b0101 when dark and stay 0b0100 when not.
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }

            meizuFlags.setInt(lp, value);
            // Writing the field alone does not update the window; setAttributes applies it.
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) { /* Do nothing. */ }

        return result;
    }
}
