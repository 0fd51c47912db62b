/*
 * Dialog that takes a campaign code, asks CampaignPreviewer for a preview of it, and passes the
 * result to the ShowPreviewListener before dismissing itself. A code given in the arguments is put
 * into the input and submitted automatically on the first resume, then cleared so later resumes do
 * not send it again. While a request is pending, joining is true, both buttons are hidden, a
 * spinner shows, and further submits are ignored. The fragment is its own preview listener:
 * onPreviewError restores the buttons, and onInvalidCode opens a child info dialog.
 */
package app.campaign.join;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import app.campaign.api.InfoDialogFragment;
import app.campaign.preview.CampaignPreviewer;
import app.campaign.suggested.ShowPreviewListener;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import logging.Logger2;

/**
 * Presents campaign code input dialog.
 */
public final class EnterCodeDialogFragment extends DialogFragment implements CampaignPreviewer.PreviewListener {

    /**
     * The single Factory instance; creating the dialog through it puts the code and notification
     * id into the arguments that onCreate reads.
     */
    public static final Factory FACTORY = new Factory();

    private EditText codeInput;
    private MaterialButton submitButton, cancelButton;
    private ProgressBar progressBar;

    /**
     * Set from the arguments, shown in the input, and submitted once in onResume.
     */
    private String pendingCode;
    /**
     * Guards against double submits; it changes only through setBusy, which does nothing while the
     * fragment is detached.
     */
    private boolean joining;
    private String notificationId;
    /**
     * Built in onCreate with this fragment as its listener, so it exists before any click or
     * resume can submit.
     */
    private CampaignPreviewer joiner;

    private ShowPreviewListener callback;

    public EnterCodeDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        // A null root is passed because the dialog, not an existing view, becomes the parent.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_enter_code, null);

        codeInput = view.findViewById(R.id.edit_text);
        submitButton = view.findViewById(R.id.submit_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        progressBar = view.findViewById(R.id.progress_bar);

        if (submitButton != null) {
            // The static handlers are handed the fragment explicitly.
            submitButton.setOnClickListener(v -> onSubmitClick(this, v));
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onCancelClick(this, v));
        }
        if (codeInput != null) {
            codeInput.setText(pendingCode);
        }

        builder.setView(view);
        return builder.create();
    }

    public void setCallback(ShowPreviewListener callback) {
        this.callback = callback;
    }

    private static void onSubmitClick(EnterCodeDialogFragment f, View v){
        Logger2.debug("EnterCodeDialogFragment", "onClick: Submit");
        // Taps during a pending preview are ignored.
        if (f.joining) return;
        f.submitCode(String.valueOf(f.codeInput != null ? f.codeInput.getText() : null));
    }

    private static void onCancelClick(EnterCodeDialogFragment f, View v){
        Logger2.debug("EnterCodeDialogFragment", "onClick: Cancel");
        if(!f.isAdded()){
            return;
        }
        f.dismiss();
    }

    private void submitCode(String code){
        Logger2.info("EnterCodeDialogFragment", "joinCampaign: " + code);
        // Busy is set before the request so a second tap cannot start another one.
        setBusy(true);
        if (joiner != null) {
            joiner.previewCampaign(code, notificationId);
        }
    }

    /**
     * When detached it returns early, leaving joining and the views as they were.
     */
    private void setBusy( boolean busy){
        if(!isAdded()){
            return;
        }
        joining = busy;
        if (submitButton != null) {
            submitButton.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(joining ? View.INVISIBLE : View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(joining ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCampaignLoaded(String code, Campaign campaign, boolean showWaitlist, boolean showClips, String channel) {
        Logger2.info("EnterCodeDialogFragment", "onPreviewObtained: " + code);
        // Cleared before the isAdded check; setBusy makes its own check.
        setBusy(false);
        if(!isAdded()){
            return;
        }
        if(callback != null){
            // With no callback the preview is dropped, but the dialog still dismisses.
            callback.onPreview(code, campaign, showWaitlist, showClips, channel);
        }
        dismiss();
    }

    @Override
    public void onPreviewError() {
        Logger2.info("EnterCodeDialogFragment", "onError");
        setBusy(false);
    }

    @Override
    public void onInvalidCode() {
        Logger2.info("EnterCodeDialogFragment", "onInvalidCode");
        if(!isAdded()){
            return;
        }

        InfoDialogFragment dialog = InvalidCodeDialogFragment.newInstance();
        // The child manager ties the info dialog to this dialog's lifecycle.
        dialog.show(getChildFragmentManager(), "InvalidCodeDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            pendingCode = args.getString("code");
            notificationId = args.getString("notification_id");
        }

        joiner = new CampaignPreviewer(requireContext());
        joiner.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, a code "ABC" from the arguments is shown in the field, submitted on the
        // first onResume and then cleared, so later resumes see null and send nothing.
        if (!TextUtils.isEmpty(pendingCode)) {
            submitCode(pendingCode);
            pendingCode = null;
        }
    }

    public static final class Factory {
        /**
         * The private constructor makes FACTORY the only instance.
         */
        private Factory(){}
        public EnterCodeDialogFragment newInstance(String code, String notificationId){
            EnterCodeDialogFragment fragment = new EnterCodeDialogFragment();
            Bundle args = new Bundle();
            args.putString("code", code);
            args.putString("notification_id", notificationId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
