package com.cytevo.android.sauce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Height always equals the measured width, so the parent must give this view a width to size from.
 */
public class SquareImageView extends ImageView {

   public SquareImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Uses the width spec for both dimensions to keep the view square
   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
}
