/*
 * Adds left spacing to every RecyclerView item whose adapter position is not 0, giving gaps
 * between items but none before the first.
 */
package app.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StartSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;

  public StartSpacingItemDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override public void getItemOffsets(
      Rect rect,
      View view,
      RecyclerView parent,
      RecyclerView.State state
  ) {
    final int position = parent.getChildAdapterPosition(view);
    if (position != 0) {
      rect.left = spacing;
    }
  }
}
