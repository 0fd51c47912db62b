/*
 * Button that can swap its label for a circular spinner while an action runs, built as a
 * constraint layout holding an inner Material button and a progress indicator. The constructor
 * inflates both, applies the XML attributes for style, text and colors, and then calls
 * setBusy(false) so the label shows and the control is enabled. setBusy and updateState keep three
 * things in step: spinner visibility, label color and enabled state. The textColor field holds the
 * color to bring back when busy ends. Click listeners, tints and the enabled state are forwarded
 * to the inner button.
 */
package com.cytevo.android.sauce.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.StyleableIds;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import app.permission.Busyable;
import app.permission.DimensionConverter;

public final class ProgressButton extends ConstraintLayout implements Busyable {
    /**
     * The color the label returns to when busy ends; setTextColor keeps it in step with the inner
     * button.
     */
    private int textColor;
    private final MaterialButton button;
    private final CircularProgressIndicator spinner;
    private boolean busy;
    private ProgressButton.ButtonStyle style;
    private final String tag;
    private final void applyAttributes(Context context, AttributeSet attrs) {
        Logger2.i(this.tag, "setAttributes");
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.PROGRESS_BUTTON, 0, 0);
        Intrinsics.checkNotNullExpressionValue(array, "context.theme.obtainStyl\u2026,\n            0\n        )");
        TypedArray a = array;
        // Index 4 equal to 1 selects COMPACT; any other value, including an absent attribute,
        // gives STANDARD.
        if (a.getInt(4, 0) == 1) {
            this.style = ProgressButton.ButtonStyle.COMPACT;
        } else {
            this.style = ProgressButton.ButtonStyle.STANDARD;
        }

        if (this.style == ProgressButton.ButtonStyle.STANDARD) {
            // Standard buttons drop the vertical padding and insets
            this.button.setPadding(this.button.getPaddingLeft(), 0, this.button.getPaddingRight(), 0);
            this.button.setInsetBottom(0);
            this.button.setInsetTop(0);
            CircularProgressIndicator indicator = this.spinner;
            int sizeDp = 26;
            // 26 dp is converted to pixels for the current display density before sizing the
            // spinner.
            int indicatorSize = DimensionConverter.INSTANCE.dpToPx(context, sizeDp);
            indicator.setIndicatorSize(indicatorSize);
        }

        CharSequence text = a.getText(1);
        if (text == null) {
            text = (CharSequence)"";
        }

        this.setText(text);
        // Each color falls back to a theme attribute, and to a fixed color when the theme does not
        // define that attribute.
        this.setBackgroundTint(a.getColor(2, MaterialColors.getColor(context, R.attr.buttonBackground, -65536)));
        this.setTextColor(a.getColor(0, MaterialColors.getColor(context, R.attr.colorOnPrimary, -16711936)));
        this.setIndicatorColor(a.getColor(3, MaterialColors.getColor(context, R.attr.colorOnPrimary, -16776961)));
        a.recycle();
    }

    private final void updateState() {
        if (this.isBusy()) {
            this.spinner.setVisibility(View.VISIBLE);
            // Color 0 is fully transparent, so the label keeps its space and the button keeps its
            // size while the spinner shows.
            this.button.setTextColor(0);
            // This setEnabled override also disables the inner button, which blocks clicks while
            // busy.
            this.setEnabled(false);
        } else {
            this.spinner.setVisibility(View.INVISIBLE);
            this.button.setTextColor(this.textColor);
            // Leaving busy always re-enables the control, overriding any earlier
            // setEnabled(false).
            this.setEnabled(true);
        }
    }

    public final int getBackgroundTint() {
        ColorStateList tintList = this.getBackgroundTintList();
        // Returns 0 when no tint list is set.
        return tintList != null ? tintList.getDefaultColor() : 0;
    }

    @Override
    public ColorStateList getBackgroundTintList() {
        return this.button.getBackgroundTintList();
    }

    public final int getIndicatorColor() {
        // Returns only the first of the indicator's colors.
        return this.spinner.getIndicatorColor()[0];
    }

    public final CharSequence getText() {
        CharSequence text = this.button.getText();
        Intrinsics.checkNotNullExpressionValue(text, "containedButton.text");
        return text;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    public final void setBackgroundTint(int value) {
        ColorStateList list = ColorStateList.valueOf(value);
        Intrinsics.checkNotNullExpressionValue(list, "valueOf(value)");
        this.setBackgroundTintList(list);
    }

    @Override
    public void setBackgroundTintList(ColorStateList value) {
        this.button.setBackgroundTintList(value);
    }

    @Override
    public void setBusy(boolean value) {
        Logger2.i(this.tag, "isBusy = " + this.isBusy());
        this.busy = value;
        this.updateState();
    }

    @Override
    public void setEnabled(boolean value) {
        // Applied to both this layout and the inner button, because clicks are handled by the
        // inner button.
        super.setEnabled(value);
        this.button.setEnabled(value);
    }

    public final void setIndicatorColor(int value) {
        this.spinner.setIndicatorColor(value);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Registers on the inner button, so the inner button's enabled state is what blocks clicks
        // while busy.
        this.button.setOnClickListener(listener);
    }

    public final void setText(CharSequence value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.button.setText(value);
        // Both the inner button and this layout are asked to relayout, because new text can change
        // the button's width.
        this.button.requestLayout();
        this.requestLayout();
    }

    public final void setText(int textId) {
        // Resolves a string resource id through this view's context.
        CharSequence text = (CharSequence)this.getContext().getString(textId);
        Intrinsics.checkNotNullExpressionValue(text, "context.getString(textId)");
        this.setText(text);
    }

    public final void setTextColor(int value) {
        this.textColor = value;
        this.button.setTextColor(value);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.tag = "ProgressButton";
        this.style = ProgressButton.ButtonStyle.STANDARD;
        Logger2.i(this.tag, "init");
        inflate(context, R.layout.progress_button_view, (ViewGroup)this);
        View view = this.findViewById(R.id.progress_button_button);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.progress_button_button)");
        this.button = (MaterialButton)view;
        view = this.findViewById(R.id.progress_button_spinner);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.progress_button_spinner)");
        this.spinner = (CircularProgressIndicator)view;
        this.applyAttributes(context, attrs);
        this.spinner.setVisibility(View.INVISIBLE);
        // Runs after applyAttributes, so updateState restores the text color from the attributes
        // rather than the field's initial 0.
        this.setBusy(false);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public enum ButtonStyle {
        STANDARD,
        COMPACT
    }
}
