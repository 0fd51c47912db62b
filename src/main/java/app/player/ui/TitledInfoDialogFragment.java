/*
 * Shows an information dialog on the shared info layout, with a fixed title, a titled-info message
 * and an OK button that dismisses it. onCreateDialog inflates the layout, fills the title and
 * message views by id, hides the progress bar and returns the dialog the Material builder creates.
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

/** Information dialog with a fixed title and message. */
public final class TitledInfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        // A null parent is passed because the dialog hosts the view; the matching lint warning is
        // suppressed.
        @SuppressLint("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);

        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);

        title.setText(getString(EditorStrings.info_title));
        message.setText(getString(EditorStrings.titled_info_message));
        progress.setVisibility(View.GONE);

        builder.setView(view)
                .setPositiveButton(getString(EditorStrings.dialog_ok)
                        , (dialog, which) -> dismiss());

        AlertDialog ad = builder.create();
        return ad;
    }
}
