/*
 * Resolves theme attributes, following references, to a color int.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;

/** Reads values from the current theme. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The color the context's theme gives the attribute, or defaultColor when the theme doesn't
     * set it.
     */
    public static int getThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so a chain of attributes ends at the final value.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        // A resource id means the value is a resource, such as a color or selector, and getColor
        // resolves it against the same theme.
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        // Literal colors of every #RGB form store the ARGB int in data.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return defaultColor;
    }
}
