/*
 * A Preference subclass whose constructors each forward to the matching superclass constructor and
 * then check their arguments.
 */
package com.cytevo.android.sauce.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsHeaderPreference extends Preference {
    public SettingsHeaderPreference(Context ctx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
    }

    public SettingsHeaderPreference(Context ctx, AttributeSet attrs) {
        // attrs is checked after the superclass constructor returns, so a null attrs throws here;
        // only the one-argument constructor works without attributes.
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public SettingsHeaderPreference(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public SettingsHeaderPreference(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(ctx, attrs, defStyle, defStyleRes);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }
}
