/*
 * Thin wrapper over MaterialColors.getColor that returns defaultColor when the context's theme
 * does not resolve attr.
 */
package app.ui;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/**
 * Resolves a colour attribute from the context's theme.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static int getColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }
}
