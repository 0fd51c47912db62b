/*
 * Shows a notice dialog built on the shared info layout, with a fixed title, a notice message and
 * one OK button that dismisses it. onCreateDialog inflates the layout, fills the title and message
 * views, hides the progress bar, then hands the view to a Material alert builder.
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

public final class NoticeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        // Inflated with a null parent because the dialog hosts the view; the lint warning about
        // that is suppressed.
        @SuppressLint
                ("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);
        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);
        title.setText(getString(EditorStrings.info_title));
        message.setText(getString(EditorStrings.notice_message));
        progress.setVisibility(View.GONE);
        builder.setView(view)
                .setPositiveButton(getString(EditorStrings.dialog_ok)
                        , (dialog, which) -> dismiss());
        AlertDialog ad = builder.create();
        return ad;
    }
}
