/*
 * A DialogPreference that adds nothing to its superclass; its constructors only fill in default
 * arguments and check that context is not null.
 */
package com.cytevo.android.sauce.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SendCrashLogDialogPreference extends DialogPreference {
    public SendCrashLogDialogPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // The null check on context runs only after the superclass constructor has used it.
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public /* synthetic */ SendCrashLogDialogPreference(Context context, AttributeSet attributeSet, int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Here defStyleAttr defaults to 0 rather than to a theme attribute; for example, the
        // two-argument constructor passes mask 12 and so ends up with attributeSet, 0, 0.
        this(context, (i3 & 2) != 0 ? null : attributeSet, (i3 & 4) != 0 ? 0 : i, (i3 & 8) != 0 ? 0 : i2);
    }

    public SendCrashLogDialogPreference(Context context) {
        this(context, (AttributeSet) null, 0, 0, 14, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public SendCrashLogDialogPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0, 12, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public SendCrashLogDialogPreference(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0, 8, (DefaultConstructorMarker) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
