/*
 * Pairs a ProgressBar with a text label in an inflated layout. The label's starting text can come
 * from the first attribute of StyleableIds.circleProgressViewAttrs. Callers then update progress
 * and the label through the two setters.
 */
package com.cytevo.android.sauce.campaign.progress_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.core.StyleableIds;

import com.cytevo.android.sauce.R;

public class CircleProgressView extends FrameLayout {

    private TextView progressText;
    private ProgressBar progressBar;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.circle_progress_view, this, true);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);

        // Index 0 below refers to the first attribute in that array. The string is read before
        // recycle releases the TypedArray.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.circleProgressViewAttrs);
        String text = a.getString(0);
        a.recycle();

        // Without the attribute, the label keeps whatever text the layout gives it.
        if (text != null) {
            progressText.setText(text);
        }
    }

    public void setProgress(int progress) {
        // The value is measured against the bar's max, which is set by the layout.
        progressBar.setProgress(progress);
    }

    public void setProgressText(@StringRes int textResId) {
        progressText.setText(textResId);
    }

}
