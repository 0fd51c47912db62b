/*
 * Wires the enter-code button of an inflated row to EnterCodeDialogFragment and passes the current
 * ShowPreviewListener to the dialog as its callback. The row's children come from XML, so the
 * click handler is attached in onFinishInflate. The listener is read only when the button is
 * tapped, so it may be set after inflation.
 */
package com.cytevo.android.sauce.campaign.suggested;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.R;

import app.campaign.join.EnterCodeDialogFragment;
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes; the layout must contain enter_code_button
        // or findViewById returns null here.
        findViewById(R.id.enter_code_button).setOnClickListener(v -> showEnterCode());
    }

    /** The join-by-code dialog; the preview it finds goes to the listener. */
    private void showEnterCode() {
        // A context that is not a FragmentActivity has no fragment manager to show the dialog
        // with, so the tap does nothing.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        EnterCodeDialogFragment dialog = EnterCodeDialogFragment.FACTORY.newInstance(null, null);
        dialog.setCallback(showPreviewListener);
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "EnterCodeDialogFragment");
    }
}
