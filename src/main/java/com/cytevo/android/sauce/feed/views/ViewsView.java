/*
 * Shows a view count on a feed card. setViews formats the number with
 * AppUtils.humanReadableByteCount and writes it into the number text view that is bound after
 * inflation.
 */
package com.cytevo.android.sauce.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

import java.util.Locale;

import app.permission.AppUtils;

public class ViewsView extends FrameLayout {

    private TextView viewsNumber;


    public ViewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.feed_card_views, this, true);
        bindViews();
    }

    private void bindViews() {
        // Runs from the constructor after inflation; setViews relies on viewsNumber being bound
        // here.
        viewsNumber = (TextView) findViewById(R.id.feed_card_views_number);
        TextView views = (TextView) findViewById(R.id.feed_card_views);
    }

    public void setViews(int numberOfViews) {
        String views = AppUtils.humanReadableByteCount(numberOfViews);
        // The plain %s format with the default locale passes the formatted string through
        // unchanged.
        viewsNumber.setText(String.format(Locale.getDefault(), "%s", views));
    }

}
