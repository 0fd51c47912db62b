/*
 * Builds an information dialog from the shared info layout: a fixed title, a progress-info message
 * and an OK button that only dismisses it. onCreateDialog inflates the layout, looks up its three
 * views by id, fills the texts and hands the view to a Material alert builder.
 */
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

/** Information dialog with a hidden progress bar. */
public final class ProgressInfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        @SuppressLint
                ("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);
        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);
        title.setText(getString(EditorStrings.info_title));
        message.setText(getString(EditorStrings.progress_info_message));
        // The layout's progress bar is set to GONE, so it takes no space and the dialog shows no
        // progress.
        progress.setVisibility(View.GONE);
        builder.setView(view)
                .setPositiveButton(getString(EditorStrings.dialog_ok)
                        , (dialog, which) -> dismiss());
        AlertDialog ad = builder.create();
        return ad;
    }
}
