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
import v5.DialogBuilder;

/**
 * Dialog shown on a player error; offers to send an error report.
 */
public final class PlayerErrorDialogFragment extends DialogFragment {

    /**
     * Both buttons call y2(); only the positive one first starts an error report.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = new DialogBuilder(requireActivity());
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
                        , (dialog, which) -> y2())
                .setPositiveButton(getString(EditorStrings.player_error_send_report), (d, w) -> {
                    // getContext() is read when the button is tapped, not when the dialog is
                    // built; the report task starts before y2() runs.
                    new CrashReportTask(getContext(), "Player error report", null)
                            .execute();
                    y2();
                });
        AlertDialog ad = builder.create();
        return ad;
    }
}
