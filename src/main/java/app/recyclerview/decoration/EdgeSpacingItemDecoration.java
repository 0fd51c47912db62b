/*
 * Adds vertical spacing to RecyclerView items: each item before the last gets spacing below it,
 * while the first item's top and the last item's bottom get spacing only when the matching flag is
 * set. The one-argument constructor passes mask 6, so both flags default to true there.
 */
package app.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final boolean includeTop;
  private final boolean includeBottom;

  // Applies default values (true) for the flags selected by the mask bits.
  public EdgeSpacingItemDecoration(
      int spacing,
      boolean includeTop,
      boolean includeBottom,
      int defaultsMask,
      DefaultConstructorMarker marker
  ) {
    this(spacing, (defaultsMask & 2) != 0 ? true : includeTop, (defaultsMask & 4) != 0 ? true : includeBottom);
  }

  public EdgeSpacingItemDecoration(
      int spacing,
      boolean includeTop,
      boolean includeBottom
  ) {
    this.spacing = spacing;
    this.includeTop = includeTop;
    this.includeBottom = includeBottom;
  }

  public EdgeSpacingItemDecoration(int spacing) {
    this(spacing, false, false, 6, null);
  }

  @Override public void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state
  ) {
    Intrinsics.checkNotNullParameter(outRect, "outRect");
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(state, "state");

    // A view with no adapter position gives -1, which is neither 0 nor at or past lastIndex when
    // the adapter has items, so it gets bottom spacing.
    final int position = parent.getChildAdapterPosition(view);
    int lastIndex = -1;
    final RecyclerView.Adapter adapter = parent.getAdapter();

    if (adapter != null) {
      lastIndex = adapter.getItemCount() - 1;
    }

    if (position == 0) {
      if (includeTop) {
        outRect.top = spacing;
      }
    }
    // Example with 5 items: lastIndex is 4, so positions 0 to 3 always get bottom spacing and
    // position 4 only with includeBottom. Without an adapter lastIndex stays -1 and every item
    // takes this branch.
    if (position >= lastIndex) {
      if (includeBottom) {
        outRect.bottom = spacing;
      }
    } else {
      outRect.bottom = spacing;
    }
  }
}
