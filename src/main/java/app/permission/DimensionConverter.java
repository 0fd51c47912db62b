/*
 * Converts density-independent pixels to physical pixels by multiplying by the display density and
 * rounding to the nearest integer; for example, 8 dp at density 2.75 gives 22 px.
 */
package app.permission;

import android.content.Context;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

public final class DimensionConverter {
    public static final DimensionConverter INSTANCE = new DimensionConverter();

    private DimensionConverter() {
    }

    public final int dpToPx(Context context, int dp) {
        Intrinsics.checkNotNullParameter(context, "context");
        return MathKt.roundToInt(dp * context.getResources().getDisplayMetrics().density);
    }
}
