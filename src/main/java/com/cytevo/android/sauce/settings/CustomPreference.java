/*
 * A Preference whose text color can be set from XML. The constructor reads a color from index 0 of
 * StyleableIds.CustomPreference into titleColor, and onBindViewHolder applies it each time the row
 * is bound, to the holder's view with id 16908310 when that view is a TextView. The shorter
 * constructors fill in missing arguments through the masked constructor.
 */
package com.cytevo.android.sauce.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.core.StyleableIds;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomPreference extends Preference {
    /**
     * 0 doubles as "not set": it is the getColor default and the value that makes onBindViewHolder
     * leave the text color alone, so a color of exactly 0 cannot be applied.
     */
    private int titleColor;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The color is set after the superclass binds, so it lands on top of whatever the
        // superclass applies.
        super.onBindViewHolder(holder);
        if (this.titleColor != 0) {
            TextView textView = null;
            View findViewById = holder.findViewById(16908310);
            // The instanceof test also covers a missing view (null) or a non-text view, in which
            // case nothing changes.
            if (findViewById instanceof TextView) {
                textView = (TextView) findViewById;
            }
            if (textView != null) {
                textView.setTextColor(this.titleColor);
            }
        }
    }

    public CustomPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        Intrinsics.checkNotNullParameter(context, "context");
        // The two-argument obtainStyledAttributes resolves from attributeSet and the theme only,
        // not from defStyleAttr or defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableIds.CustomPreference);
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr…yleable.CustomPreference)");
        try {
            this.titleColor = obtainStyledAttributes.getColor(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even when getColor throws, for example
            // on a value that is not a color.
            obtainStyledAttributes.recycle();
        }
    }

    public /* synthetic */ CustomPreference(Context context, AttributeSet attributeSet, int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Default-argument mask: bit 2 sets attributeSet to null, bit 4 takes defStyleAttr from
        // TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, 16842894), bit 8 sets defStyleRes to 0. Mask 14 =
        // 2+4+8 defaults all three; 12 keeps attributeSet; 8 also keeps defStyleAttr.
        this(context, (i3 & 2) != 0 ? null : attributeSet, (i3 & 4) != 0 ? TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, 16842894) : i, (i3 & 8) != 0 ? 0 : i2);
    }

    public CustomPreference(Context context) {
        this(context, (AttributeSet) null, 0, 0, 14, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CustomPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0, 12, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CustomPreference(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0, 8, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
