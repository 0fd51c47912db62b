/*
 * Builds a Material alert dialog from the info dialog layout, with a fixed please-wait title and
 * message. It hides the layout's progress bar, so only the text and an OK button appear. Pressing
 * OK logs the press and dismisses the fragment.
 */
package app.campaign3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import logging.Logger2;

public class PleaseWaitDialogFragment extends DialogFragment {
    private void onOkClicked(DialogInterface dialog, int which) {
        Logger2.i("PleaseWaitDialogFragment", "OK");
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        // Inflated with no parent because the dialog receives the view through setView;
        // getActivity is dereferenced, so the fragment has to be attached to an activity at this
        // point.
        View view = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
        TextView textTitle = (TextView) view.findViewById(R.id.info_dialog_title);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.info_dialog_progress);
        TextView textMessage = (TextView) view.findViewById(R.id.info_dialog_message);
        textTitle.setText(R.string.please_wait_dialog_title);
        textMessage.setText(R.string.please_wait_dialog_message);
        progressBar.setVisibility(View.GONE);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            onOkClicked(dialog, which);
        });
        return builder.create();
    }
}
