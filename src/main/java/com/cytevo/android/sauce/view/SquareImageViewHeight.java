package com.cytevo.android.sauce.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Width always equals the measured height, so the parent must give this view a height to size
 * from.
 */
public class SquareImageViewHeight extends AppCompatImageView {

   public SquareImageViewHeight(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Uses the height spec for both dimensions to keep the view square
   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(heightMeasureSpec, heightMeasureSpec);
   }
}
