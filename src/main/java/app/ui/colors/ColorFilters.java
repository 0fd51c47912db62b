/*
 * Turns a color resource into a filter that paints a drawable in that color while keeping its
 * alpha, and applies that filter to a mutated drawable.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class ColorFilters {
    public static ColorFilter createColorFilter(Context c, int color) {
        int filterColor = androidx.core.content.ContextCompat.getColor(c, color);

        // Integer divisions keep each channel close to its 0..255 value as the matrix offset.
        float r = (filterColor & 0x00FF0000) / 65535;
        float g = (filterColor & 0x0000FF00) / 255;
        float b = filterColor & 0x000000FF;
        // The zero RGB rows replace each pixel's color with the constant offsets, and the last row
        // copies alpha unchanged.
        float[] colorTransform = {
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0
        };
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
        return colorFilter;
    }

    public static Drawable tintDrawable(Context c, Drawable drawable, int color) {
        // mutate keeps the filter from spreading to other drawables that share the same constant
        // state.
        Drawable mutatedDrawable = drawable.mutate();
        ColorFilter colorFilter = createColorFilter(c, color);
        mutatedDrawable.setColorFilter(colorFilter);
        return mutatedDrawable;
    }
}
