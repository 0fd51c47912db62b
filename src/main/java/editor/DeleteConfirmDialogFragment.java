/*
 * Shows a delete confirmation dialog for one list position and reports that position to a listener
 * when the user confirms. newInstance stores the position in the fragment arguments, onCreate
 * reads it back, and onCreateDialog builds the dialog from a custom layout with cancel and delete
 * buttons. The listener lives only in a field set through setListener and is not in the arguments,
 * so a recreated fragment has no listener until it is set again.
 */
package editor;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import logging.Logger2;

import app.player.ui.DimenRes;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;

public class DeleteConfirmDialogFragment extends DialogFragment {
    public interface ConfirmListener {
        void onConfirm(int position);
    }

    private ConfirmListener listener;
    private int position;

    /**
     * Cancel only logs and dismisses; the listener is not told.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        Logger2.i("DeleteConfirmDialogFragment", "Cancel");
        dismiss();
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirm(position);
        }
        dismiss();
    }

    /**
     * Becomes the positive button's click handler once the dialog is shown, taking the place of
     * onConfirmClicked. It does the same work: notify, then dismiss.
     */
    private void onConfirmButtonClick(View view) {
        if (listener != null) {
            listener.onConfirm(position);
        }
        dismiss();
    }

    /**
     * Runs once the dialog is on screen, when its buttons exist. The cast holds because
     * MaterialAlertDialogBuilder creates an androidx AlertDialog.
     */
    private void onDialogShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(this::onConfirmButtonClick);
    }

    /**
     * The position is stored under the "which" key so it survives fragment recreation; onCreate
     * reads the same key.
     */
    public static DeleteConfirmDialogFragment newInstance(int position) {
        DeleteConfirmDialogFragment fragment = new DeleteConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("which", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                getContext(), DimenRes.SPACING_SMALL);
        View v = getActivity().getLayoutInflater()
                .inflate(LayoutIds.DIALOG_CONFIRM, null);
        TextView title = v.findViewById(EditorIds.DIALOG_TITLE);
        View divider = v.findViewById(EditorIds.DIALOG_DIVIDER);
        TextView message = v.findViewById(EditorIds.DIALOG_MESSAGE);
        title.setText(EditorStrings.DELETE_TITLE);
        message.setText(EditorStrings.DELETE_MESSAGE);
        divider.setVisibility(View.GONE);
        builder.setView(v);
        builder.setNegativeButton(EditorStrings.CANCEL, this::onCancelClicked);
        builder.setPositiveButton(EditorStrings.DELETE, this::onConfirmClicked);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this::onDialogShow);
        return dialog;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the position stays at its default of 0.
        if (args != null) {
            position = args.getInt("which");
        }
    }
}
