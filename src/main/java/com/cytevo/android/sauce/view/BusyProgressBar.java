/*
 * Progress spinner whose busy flag drives its visibility; it starts hidden after construction.
 */
package com.cytevo.android.sauce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.permission.Busyable;

public final class BusyProgressBar extends ProgressBar implements Busyable {
   private boolean busy;

   @Override
   public boolean isBusy() {
      return this.busy;
   }

   @Override
   public void setBusy(boolean busy) {
      this.busy = busy;
      // INVISIBLE rather than GONE keeps the spinner's layout space, so surrounding views do not
      // shift when busy toggles.
      this.setVisibility(busy ? VISIBLE : INVISIBLE);
   }

   public BusyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setBusy(false); // invisible
   }

   public BusyProgressBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }
}
