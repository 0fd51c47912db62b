/*
 * A clickable link span drawn without an underline; its click handler only writes the span's URL
 * to the log under a fixed tag and does not call the parent onClick.
 */
package com.cytevo.android.sauce.tags;

import android.content.Context;
import android.view.View;

import com.cytevo.android.sauce.util.URLSpanNoUnderline;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

/**
 * URL span without underline that logs the clicked URL.
 */
public final class ClickableTagSpan extends URLSpanNoUnderline {

    private final String logTag = "ClickableTagSpan (com.cytevo.android.sauce.tags)";

    public ClickableTagSpan(Context context,
                            String url) {
        super(url);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void onClick(View widget) {
        // Throws if the view is null, so a null widget logs nothing.
        Intrinsics.checkNotNullParameter(widget, "widget");
        String trickRef = getURL();
        Logger2.info(this.logTag, "onClick: " + trickRef);
    }
}
