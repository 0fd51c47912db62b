/*
 * Converts dp to pixels and enlarges a view's touch area to at least 48dp in each direction.
 * ensureAccessibleTouchTarget posts the work to the view, so the hit rectangle is read on a later
 * main-thread pass rather than during the call. The enlarged rectangle is then installed as the
 * parent's TouchDelegate. A parent keeps only one delegate, so using this on two children of the
 * same parent leaves only the child processed last enlarged.
 */
package app.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

import kotlin.jvm.internal.Intrinsics;

public final class TouchTargetKt {

  public static final float dpToPx(Context context, int dp) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.getResources().getDisplayMetrics()
    );
  }

  public static final void ensureAccessibleTouchTarget(View view) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.post(() -> expandTouchArea(view));
  }

  // Grows the view's touch area on its parent to at least 48dp in each dimension.
  private static final void expandTouchArea(View view) {
    Intrinsics.checkNotNullParameter(view, "$this_ensureAccessibleTouchTarget");
    Rect bounds = new Rect();
    view.getHitRect(bounds);
    Context context = view.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "context");
    float minTouchSizePx = dpToPx(context, 48);

    if (minTouchSizePx > (float)(bounds.bottom - bounds.top)) {
      float heightDeficit = minTouchSizePx - (float)(bounds.bottom - bounds.top);
      // The +1 rounds up after truncation. For example, at 2px per dp the minimum is 96px; a
      // 40px-high view has a deficit of 56, each side grows by 29, and the area becomes 98px.
      int verticalOffset = (int)(heightDeficit / (float)2) + 1;
      bounds.top -= verticalOffset;
      bounds.bottom += verticalOffset;
    }
    if (minTouchSizePx > (float)(bounds.right - bounds.left)) {
      float widthDeficit = minTouchSizePx - (float)(bounds.right - bounds.left);
      int horizontalOffset = (int)(widthDeficit / (float)2) + 1;
      bounds.left -= horizontalOffset;
      bounds.right += horizontalOffset;
    }
    ViewParent parent = view.getParent();
    // If the parent is not a View, no delegate is installed.
    if (parent instanceof View) {
      ((View) parent).setTouchDelegate(new TouchDelegate(bounds, view));
    }
  }
}
