/*
 * Edit text that lets a screen react to the back key while the soft keyboard is up, by running an
 * optional Action set through setOnBackPressedListener.
 */
package com.cytevo.android.sauce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;

import app.permission.Action;

public final class BackEditText extends AppCompatEditText {
    private Action onBackPressedListener;

    public BackEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    // Notifies the listener when the back key is released while the keyboard is shown
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only the release is matched, so one back press runs the listener once rather than on
        // both key down and key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The listener is copied into a local before the null check, and clearing it turns
            // this branch into a no-op.
            Action listener = this.onBackPressedListener;
            if (listener != null) {
                listener.perform();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void setOnBackPressedListener(Action listener) {
        this.onBackPressedListener = listener;
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
