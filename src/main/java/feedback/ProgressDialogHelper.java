/*
 * Shows a non-cancelable dialog with a title, an optional message, a linear progress bar and,
 * optionally, a Cancel button. show must be called first: it creates the dialog and captures the
 * indicator. After that, accept sets progress values and dismiss closes the dialog; both do
 * nothing before show. Tapping Cancel notifies the CancelCallback passed to show.
 */
package feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import kotlin.jvm.internal.Intrinsics;

import app.core2.IntCallback;
import core.LayoutIds;
import app.core2.StockImageProvider;
import core.StringIds;

public final class ProgressDialogHelper implements DialogInterface.OnClickListener, IntCallback {
// region API
    public final void dismiss() {
        androidx.appcompat.app.AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public final void show(CancelCallback cancelCallback) {
        Intrinsics.checkNotNullParameter(cancelCallback, "cancelListener");
        cancelListener = cancelCallback;
        androidx.appcompat.app.AlertDialog alertDialog = builder.show();
        TextView titleView = alertDialog.findViewById(StockImageProvider.progress_title);
        TextView messageView = alertDialog.findViewById(StockImageProvider.progress_message);
        this.progressIndicator = (LinearProgressIndicator)alertDialog.findViewById(StockImageProvider.progress_indicator);
        if (titleView != null) titleView.setText(title);
        // A null message hides its view entirely instead of leaving an empty line.
        if (message != null) {
            if (messageView != null) messageView.setText(message);
        }
        else {
            if (messageView != null) messageView.setVisibility(View.GONE);
        }
        // Stored only after setup. Each call to show creates and stores a new dialog.
        dialog = alertDialog;
    }

    public interface CancelCallback {
        void onCancel();
    }
// endregion

// region Internals
    private final CharSequence title;
    private final CharSequence message;
    private final com.google.android.material.dialog.MaterialAlertDialogBuilder builder;
    private CancelCallback cancelListener;
    private androidx.appcompat.app.AlertDialog dialog;
    private LinearProgressIndicator progressIndicator;


    public ProgressDialogHelper(Context context, CharSequence title, CharSequence message, boolean isCancelable) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");

        this.title = title;
        this.message = message;
        builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context);
        // Without this button, only dismiss can close the dialog, because back presses and outside
        // taps are disabled on the next line.
        if (isCancelable) {
            builder.setNegativeButton(StringIds.cancel, this);
        }
        builder.setCancelable(false);
        builder.setView(LayoutIds.progress_dialog);
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        // The AlertDialog closes itself after the button click; this method only notifies the
        // listener.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
    @Override
    public void accept(int progress) {
        // The value goes to the indicator unclamped. Values that arrive before show are dropped
        // because the indicator is still null.
        LinearProgressIndicator indicator = progressIndicator;
        if (indicator != null) indicator.setProgress(progress);
    }
// endregion
}
