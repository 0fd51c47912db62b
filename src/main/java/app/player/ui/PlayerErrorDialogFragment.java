package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.cytevo.android.api.crash.CrashReportTask;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialog shown on a player error; offers to send an error report.
 */
public final class PlayerErrorDialogFragment extends DialogFragment {

    /**
     * Both buttons call dismiss(); only the positive one first starts an error report.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        // Dialog content has no parent at inflation time, so null is passed and InflateParams is
        // suppressed.
        @SuppressLint
                ("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);
        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);

        title.setText(getString(EditorStrings.player_error_title));
        message.setText(getString(EditorStrings.player_error_message));
        progress.setVisibility(View.GONE);

        builder
                .setView(view)
                .setNegativeButton(getString(EditorStrings.player_error_close)
                        , (dialog, which) -> dismiss())
                .setPositiveButton(getString(EditorStrings.player_error_send_report), (d, w) -> {
                    // getContext() is read when the button is tapped, not when the dialog is
                    // built; the report task starts before dismiss() runs.
                    new CrashReportTask(getContext(), "Player error report", null)
                            .execute();
                    dismiss();
                });
        AlertDialog ad = builder.create();
        return ad;
    }
}
