/*
 * Divides horizontal spacing across the columns of a grid so that every gap between neighbouring
 * columns equals spacing. It adds top spacing to every row after the first and gives zero offsets
 * to the first firstItemOffset adapter positions.
 */
package app.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spanCount;
  private final int spacing;
  private final int firstItemOffset;

  public GridSpacingItemDecoration(int spanCount, int spacing, int firstItemOffset) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.firstItemOffset = firstItemOffset;
  }

  @Override public void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state) {
    Intrinsics.checkNotNullParameter(outRect, "outRect");
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(state, "state");
    int position = parent.getChildAdapterPosition(view) - firstItemOffset;

    if (position >= 0) {
      // spanCount must be positive; zero makes this modulo throw.
      int column = position % spanCount;

      // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right offsets of
      // 0/20, 10/10 and 20/0, so each gap sums to 30.
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing;
      }
    } else {
      outRect.set(0, 0, 0, 0);
    }
  }
}
