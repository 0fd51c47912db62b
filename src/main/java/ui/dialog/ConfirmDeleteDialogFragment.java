/*
 * Shows a deletion prompt in a danger-styled Material alert and reports the user's choice through
 * a Listener. Callers set the title, message, confirm text and listener before the fragment is
 * created. onCreate fills any text still null from string resources. onCreateDialog then inflates
 * the shared info layout, hides its progress bar and wires both buttons to the listener.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

import logging.Logger2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDeleteDialogFragment extends androidx.fragment.app.DialogFragment {

    public interface Listener {
        void onCancel();
        void onConfirm();
    }

    /**
     * Optional; while it is null, both button clicks are only logged.
     */
    private Listener listener;
    private String title;
    private String message;
    private String confirmText;

    private void onCancelClicked(DialogInterface dialog, int whichButton) {
        Logger2.i("ConfirmDeleteDialogFragment", "ConfirmDeleteDialogFragmentListener: Cancel");
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClicked(DialogInterface dialog, int whichButton) {
        Logger2.i("ConfirmDeleteDialogFragment", "ConfirmDeleteDialogFragmentListener: OK");
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs an attached activity, since getActivity() supplies both the builder's context and
        // the layout inflater.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AppMaterialAlertDialogThemeOverlay_Danger);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);

        TextView titleView = (TextView)dialogView.findViewById(R.id.info_dialog_title);
        ProgressBar progressBar = (ProgressBar)dialogView.findViewById(R.id.info_dialog_progress);
        TextView messageView = (TextView)dialogView.findViewById(R.id.info_dialog_message);

        titleView.setText(title);
        // The message is parsed as HTML, so tags in it render as formatting; it is non-null here
        // because onCreate runs first and fills it.
        messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        // The info layout also carries a progress bar, which a plain confirmation hides.
        progressBar.setVisibility((View.GONE));

        builder.setView(dialogView);
        // The cancel label always comes from resources, unlike the confirm label, which callers
        // can set.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        // Positive button with the confirm text
        builder.setPositiveButton(confirmText, (dialog, which) -> onConfirmClicked(dialog, which));

        return builder.create();
    }

    public void setConfirmText(String confirmText) {
        Logger2.i("ConfirmDeleteDialogFragment", "setConfirm: " + confirmText);
        this.confirmText = confirmText;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        Logger2.i("ConfirmDeleteDialogFragment", "setMessage: " + message);
        this.message = message;
    }

    public void setTitle(String title) {
        Logger2.i("ConfirmDeleteDialogFragment", "setTitle: " + title);
        this.title = title;
    }

    /**
     * Runs before onCreateDialog, so defaults apply only to fields no setter has filled; setters
     * called after the dialog is built change the fields but not the views already showing them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(title == null) {
            title = getString(R.string.confirm_delete_trick_title);
        }
        if(message == null) {
            message = getString(R.string.confirm_delete_trick_message);
        }
        if(confirmText == null) {
            confirmText = getString(R.string.delete);
        }
    }
}
