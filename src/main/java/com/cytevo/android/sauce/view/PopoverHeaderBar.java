/*
 * Header bar for a popover, with an optional cancel button, a title and an optional right action
 * button that can show a busy spinner. The constructor inflates the layout, looks up the three
 * children and applies the XML attributes through the same setters callers use. It then wires both
 * buttons to whatever Listener is current. Visibility follows content: a null or empty title or
 * action text hides that view with GONE, and the cancel button shows only when asked for.
 */
package com.cytevo.android.sauce.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.StyleableIds;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import app.permission.Busyable;

public final class PopoverHeaderBar extends LinearLayout {
   /**
    * Read at click time, so it may be set after construction; while it is null, clicks do nothing.
    */
   private Listener listener;
   private final ImageButton cancelButton;
   private final TextView titleView;
   private final ProgressButton rightActionButton;
   private final String tag;

   public PopoverHeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.tag = "PopoverHeaderBar";
      Logger2.i(this.tag, "init");
      inflate(context, R.layout.popover_header_bar_view, this);
      View view = this.findViewById(R.id.cancel_button);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.cancel_button)");
      this.cancelButton = (ImageButton)view;
      view = this.findViewById(R.id.popover_title);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.popover_title)");
      this.titleView = (TextView)view;
      view = this.findViewById(R.id.right_action_button);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.right_action_button)");
      this.rightActionButton = (ProgressButton)view;
      this.applyAttributes(context, attrs);
      this.cancelButton.setOnClickListener((OnClickListener)(new OnClickListener() {
         public final void onClick(View it) {
            Listener current = PopoverHeaderBar.this.listener;
            if (current != null) {
               current.onCancel();
            }

         }
      }));
      this.rightActionButton.setOnClickListener((OnClickListener)(new OnClickListener() {
         public final void onClick(View it) {
            Listener current = PopoverHeaderBar.this.listener;
            if (current != null) {
               current.onRightAction();
            }

         }
      }));
   }

   public PopoverHeaderBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   private final void applyAttributes(Context context, AttributeSet attrs) {
      Logger2.i(this.tag, "setAttributes");
      // Indices 0, 1 and 2 of POPOVER_HEADER_BAR are read as the cancel flag, the action text and
      // the title, and the array is recycled after all three reads.
      TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.POPOVER_HEADER_BAR, 0, 0);
      Intrinsics.checkNotNullExpressionValue(array, "context.theme.obtainStyl\u2026,\n            0\n        )");
      CharSequence text = array.getText(2);
      this.setTitle(text != null ? text.toString() : null);
      // Defaults to false, so the cancel button stays hidden unless the layout enables it.
      this.setHasCancelButton(array.getBoolean(0, false));
      text = array.getText(1);
      this.setRightActionButton(text != null ? text.toString() : null);
      array.recycle();
   }

   // The right action button only reports busy state while it is shown
   public final Busyable getBusyIndicatorSink() {
      // Returns null while the button is hidden, for example after setRightActionButton(null), so
      // callers must check before calling setBusy.
      return this.rightActionButton.getVisibility() == VISIBLE ? (Busyable)this.rightActionButton : null;
   }

   public final ProgressButton getRightActionButton() {
      return this.rightActionButton;
   }

   public final void setHasCancelButton(boolean value) {
      int visibility;
      ImageButton button;
      if (value) {
         // A hidden cancel button is GONE, so it takes no space.
         visibility = View.VISIBLE;
         button = this.cancelButton;
      } else {
         visibility = View.GONE;
         button = this.cancelButton;
      }

      button.setVisibility(visibility);
   }

   public final void setListener(Listener value) {
      this.listener = value;
   }

   public final void setRightActionButton(String text) {
      boolean empty = true;
      boolean isEmpty = empty;
      if (text != null) {
         isEmpty = empty;
         if (text.length() != 0) {
            isEmpty = false;
         }
      }

      // Null or empty text sets 8 (GONE) and leaves the old label in place; any other text sets 0
      // (VISIBLE) and replaces the label.
      this.rightActionButton.setVisibility(isEmpty ? 8 : 0);
      if (!isEmpty) {
         this.rightActionButton.setText(text);
      }

   }

   public final void setTitle(String text) {
      boolean empty = true;
      boolean isEmpty = empty;
      if (text != null) {
         isEmpty = empty;
         if (text.length() != 0) {
            isEmpty = false;
         }
      }

      // Uses the same emptiness test as setRightActionButton, but the text is always set, so a
      // null title also clears the old text.
      this.titleView.setVisibility(isEmpty ? 8 : 0);
      this.titleView.setText(text);
   }

   public interface Listener {
      void onCancel();

      void onRightAction();
   }
}
