/*
 * Builds a horizontal, clickable row in code: a 24 dp icon, then a label that takes the remaining
 * width, with 16 dp padding and the theme's selectable background. The constructor reads
 * android:src and android:text from the layout into the two children, and the setters can replace
 * them later. A null drawable or resource id 0 hides the icon, so the label moves to the start.
 */
package com.cytevo.android.sauce.campaign.bottom_sheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a bottom sheet action list: an optional icon followed by its label. The label and
 * icon come from android:text and android:src in the layout.
 */
public class BottomSheetDialogItem extends LinearLayout {
    /**
     * The order of this array fixes the indexes used with the TypedArray below: 0 for src and 1
     * for text.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView iconView;
    private final TextView textView;

    public BottomSheetDialogItem(Context context) {
        this(context, null);
    }

    public BottomSheetDialogItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetDialogItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);

        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        // If the theme does not resolve selectableItemBackground, no background is set and the row
        // shows no press feedback.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            setBackgroundResource(background.resourceId);
        }

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.setMarginEnd(padding);
        addView(iconView, iconParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 lets the label fill whatever space the icon, its margin and the
        // padding leave.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            setIcon(a.getDrawable(0));
            setText(a.getText(1));
        } finally {
            // Recycling in finally releases the TypedArray even if reading the drawable or the
            // text throws.
            a.recycle();
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : GONE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 16 dp at density 2.625 gives 42 px, and 24 dp
        // gives 63 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
