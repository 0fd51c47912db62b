/*
 * A frame layout that fills itself from the timeline_header layout when constructed, plus a static
 * helper that builds one from the timeline_header_view layout for a given parent.
 */
package com.cytevo.android.sauce.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

public class TimelineHeader extends FrameLayout {

    public TimelineHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public static TimelineHeader inflate9(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The result is not attached to parent, and the cast fails unless that layout's root is a
        // TimelineHeader.
        return (TimelineHeader) layoutInflater.inflate(R.layout.timeline_header_view, parent, false);
    }

    public TimelineHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.timeline_header, this, true);
        initViews();
    }

    private void initViews() {
    }

}
