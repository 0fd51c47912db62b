package com.cytevo.android.sauce.campaign.suggested;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.campaign.suggested.ShowPreviewListener;

/**
 * The enter-code row at the top of the suggested list; a preview found from a code goes to the
 * listener.
 */
public class GetStartedEnterCodeView extends LinearLayout {
    private ShowPreviewListener showPreviewListener;

    public GetStartedEnterCodeView(Context context) {
        super(context);
    }

    public GetStartedEnterCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetStartedEnterCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final ShowPreviewListener getShowPreviewListener() {
        return this.showPreviewListener;
    }

    public final void setShowPreviewListener(ShowPreviewListener listener) {
        this.showPreviewListener = listener;
    }
}
