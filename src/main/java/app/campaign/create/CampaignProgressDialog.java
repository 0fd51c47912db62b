/*
 * Shows a non-cancelable dialog with a visible progress bar while a project is being created or
 * edited. newInstance stores the editing flag in the arguments and onCreate reads it back.
 * onCreateDialog, which the fragment framework calls after onCreate, then picks the matching title
 * and message.
 */
package app.campaign.create;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

public class CampaignProgressDialog extends DialogFragment {

    public static CampaignProgressDialog newInstance(boolean isEditing) {

        CampaignProgressDialog frag = new CampaignProgressDialog();
        Bundle args = new Bundle();
        args.putBoolean("isEditing", isEditing);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Defaults to the creating texts when no arguments are present.
     */
    private boolean isEditing = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.info_dialog, null);

        TextView title = view.findViewById(R.id.info_dialog_title);
        TextView message = view.findViewById(R.id.info_dialog_message);

        title.setText(isEditing ? R.string.editing_project_title : R.string.creating_project_title);
        message.setText(
                isEditing ? R.string.editing_project_message : R.string.creating_project_message);

        View progressBar = view.findViewById(R.id.info_dialog_progress);
        // The shared info layout is reused, and its progress view is made visible for this dialog.
        progressBar.setVisibility(View.VISIBLE);

        builder.setView(view);
        Dialog dialog = builder.create();
        // Not cancelable, so back presses and outside taps do not dismiss it; the code that shows
        // it has to dismiss it.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            isEditing = args.getBoolean("isEditing");
        }
    }
}
