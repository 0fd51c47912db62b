/*
 * Shows a view-all-comments label that includes the comment count, and forwards a tap on it to a
 * ClickListener set through setHelper. The tap handler is attached once in the constructor and
 * reads the listener at tap time. So setHelper may be called before or after, and a tap with no
 * listener does nothing.
 */
package com.cytevo.android.sauce.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

import app.permission.AppUtils;

import app.recyclerview.decoration.TouchTargetKt;

public final class ViewAllCommentsView extends FrameLayout {

    public static final Companion companion = new Companion();

    private final TextView viewAllText;

    private ClickListener listener;

    public ViewAllCommentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAllCommentsView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.feed_card_view_all_comments, this, true);
        View view1 = findViewById(R.id.text_view);
        TextView textView = (TextView) view1;
        this.viewAllText = textView;
        setUpClickListener();
    }

    private final void setUpClickListener() {
        // The text view goes through ensureAccessibleTouchTarget before its tap handler is
        // attached.
        TouchTargetKt.ensureAccessibleTouchTarget(this.viewAllText);
        this.viewAllText.setOnClickListener(view -> ViewAllCommentsView.onTextClicked(ViewAllCommentsView.this, view));
    }

    /**
     * SetUpClickListener Lambda
     */
    private static final void onTextClicked(ViewAllCommentsView commentsView, View view) {
        ClickListener clickListener = commentsView.listener;
        if (clickListener != null) {
            clickListener.onViewAllClicked();
        }
    }

    public final void setHelper(ClickListener clickListener) {
        this.listener = clickListener;
    }

    public final void setNumberOfComments(int i) {
        // The count is formatted with AppUtils.humanReadableByteCount and inserted into the
        // view_all_x_comments string resource.
        this.viewAllText.setText(getContext().getString(R.string.view_all_x_comments, AppUtils.humanReadableByteCount(i)));
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public interface ClickListener {
        public void onViewAllClicked();
    }
}
