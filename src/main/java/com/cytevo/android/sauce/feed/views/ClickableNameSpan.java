/*
 * Span that carries a URL with no underline, but its click handler does nothing, so tapping it has
 * no effect.
 */
package com.cytevo.android.sauce.feed.views;

import android.content.Context;
import android.view.View;

import com.cytevo.android.sauce.util.URLSpanNoUnderline;

public class ClickableNameSpan extends URLSpanNoUnderline {

    public ClickableNameSpan(Context context, String url, String token) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        //no-op
    }

}
