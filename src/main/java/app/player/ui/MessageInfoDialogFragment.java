package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Message dialog with a fixed title and message. */
public final class MessageInfoDialogFragment extends DialogFragment {

    /**
     * Builds a text-only dialog from the shared info layout; no arguments are read.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);

        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);

        title.setText(getString(EditorStrings.info_title));
        message.setText(getString(EditorStrings.message_info_text));
        // The layout's progress bar is not used by this dialog, so it is hidden.
        progress.setVisibility(View.GONE);

        builder.setView(view)
                .setPositiveButton(getString(EditorStrings.dialog_ok)
                        , (dialog, which) -> dismiss());

        AlertDialog ad = builder.create();

        return ad;
    }
}
