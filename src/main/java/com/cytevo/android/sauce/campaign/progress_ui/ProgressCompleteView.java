/*
 * Shows a completion state with an icon on a background, a title and a message. XML attributes set
 * the initial content at inflation, and the setters replace it later. Without attributes the icon
 * defaults to a bold tick on a black ring. announceCompleteText speaks the current title for
 * accessibility services.
 */
package com.cytevo.android.sauce.campaign.progress_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.StyleableIds;

import com.cytevo.android.sauce.R;

public final class ProgressCompleteView extends FrameLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final TextView messageView;

    public final void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public final void setImageBackgroundResource(int resId) {
        iconView.setBackgroundResource(resId);
    }

    /**
     * Announces whatever the title holds now, so it should be called after setText.
     */
    public final void announceCompleteText() {
        announceForAccessibility(textView.getText());
    }

    public final void setText(int resId) {
        textView.setText(resId);
    }

    /**
     * The Spanned overload keeps styling spans in the message.
     */
    public final void setMessage(Spanned text) {
        messageView.setText(text);
    }

    public final void setMessage(int resId) {
        messageView.setText(resId);
    }

    public ProgressCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCompleteView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        LayoutInflater.from(context).inflate(R.layout.progress_complete_view, this, true);
        iconView = findViewById(R.id.complete_image);
        textView = findViewById(R.id.complete_text);
        messageView = findViewById(R.id.complete_message);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.progressCompleteViewAttrs);

        // Indices follow the order of progressCompleteViewAttrs: 0 is the image, 1 the background,
        // 2 the message and 3 the title text. Note that the title sits at 3, not 2.
        int image = a.getResourceId(0, R.drawable.ic_tick_bold);
        int backgroundResource = a.getResourceId(1, R.drawable.ring_black);
        String text = a.getString(3);
        String message = a.getString(2);
        // Recycled only after all four values are read.
        a.recycle();

        iconView.setImageResource(image);
        iconView.setBackgroundResource(backgroundResource);

        // A null attribute leaves the layout's own title text in place, and likewise for the
        // message below.
        if (text != null) {
            textView.setText(text);
        }

        if (message != null) {
            messageView.setText(message);
        }
    }

}
