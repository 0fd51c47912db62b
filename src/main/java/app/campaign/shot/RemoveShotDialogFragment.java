/*
 * Shows a confirmation dialog for deleting one shot from a campaign and sends the delete request
 * once the user confirms. newInstance stores the shot and campaign ids as arguments; onCreate
 * reads them and builds the API service; onCreateDialog builds the view and buttons. The confirm
 * paths reach removeShot, which uses the inProgress flag, set through setLoading, to ignore repeat
 * taps while a call is pending. The callback shows a message, notifies the optional listener on
 * success, and dismisses the dialog.
 */
package app.campaign.shot;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.campaign.shots.CampaignShotsApi;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class RemoveShotDialogFragment extends DialogFragment {
    private CampaignShotsApi service;
    private  RetrofitAPI serviceFactory;
    private String campaignId;
    private String shotId;

    private ProgressBar progressBar;
    /**
     * True from the moment a delete call is sent until its outcome is handled; removeShot returns
     * early while it is set.
     */
    private boolean inProgress = false;

    private OnShotRemovedListener listener;

    private void onCancelClicked(DialogInterface dialog, int which) {
        Logger2.log("RemoveShotDialogFragment", "Cancel");
        dismiss();
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which){
        removeShot();
    }

    private void onRemoveButtonClicked(View view) {
        removeShot();
    }

    /**
     * Replaces the positive button's click handling after the dialog is shown. A tap then runs
     * removeShot without the default automatic dismiss, so the dialog stays open with its progress
     * bar until the callback dismisses it.
     */
    private void bindPositiveButton(DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;

        Button saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onRemoveButtonClicked(view));
    }

    /**
     * Both ids go into the argument bundle, which onCreate reads back.
     */
    public static RemoveShotDialogFragment newInstance(String shotId, String campaignIdid) {
        RemoveShotDialogFragment f = new RemoveShotDialogFragment();

        Bundle args = new Bundle();
        args.putString("shot_id", shotId);
        args.putString("campaign_id", campaignIdid);
        f.setArguments(args);

        return f;
    }

    private void removeShot() {
        Logger2.log("RemoveShotDialogFragment", "removeShot");
        // Drops repeat taps while a request is pending; setLoading(true) below sets the flag
        // before the call is enqueued.
        if (inProgress) return;

        setLoading(true);

        // The standard params are sent as a JSON string alongside the campaign and shot ids.
        JSONObject params = ApiUtils.getStandardParams(getContext());

        Call<BaseResponse> call = service.deleteShot(
            campaignId, shotId, params.toString());

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(
                Call<BaseResponse> call, Throwable t
            ) {
                Logger2.log("RemoveShotDialogFragment", "removeShot: onFailure", t);
                // The callback can arrive after the fragment is detached; touching the UI or
                // calling dismiss then is skipped.
                if(!isAdded()) return;

                InfoPresenter.presentForFragmentById(
                    RemoveShotDialogFragment.this, R.string.campaign_shot_remove_problem,
                    Message2.MessageLevel.INFO_PROMINENT
                );
                setLoading(false);
                dismiss();
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                if (!r.isSuccessful()) {
                    Logger2.log("RemoveShotDialogFragment", "removeShot: !r.isSuccessful(): " + r.errorBody());
                    if (!isAdded()) return;

                    InfoPresenter.presentForFragmentById(
                        RemoveShotDialogFragment.this, R.string.campaign_shot_remove_problem,
                        Message2.MessageLevel.INFO_PROMINENT
                    );
                    setLoading(false);
                    dismiss();
                    return;
                }

                BaseResponse response = r.body();
                // A successful HTTP status alone is not enough; the body must also report success.
                if (response != null && response.getSuccess()) {
                    if (isAdded()) {
                        setLoading(false);

                        InfoPresenter.presentForFragmentById(
                            RemoveShotDialogFragment.this, R.string.campaign_shot_removed
                        );
                    }

                    // The listener is notified even if the fragment is no longer added, so the
                    // caller still learns of the removal.
                    if (listener != null) {
                        listener.onShotRemoved();
                    }

                    if (isAdded()) dismiss();
                    return;
                }

                // A null body is logged as the text "null" and passed on to the error check below.
                String errorMessage = response != null ? response.getError() : "null";
                Logger2.log("RemoveShotDialogFragment", "removeShot: !response.isSuccess(): " + errorMessage);

                // Retries the removal once the error has been resolved
                if (serviceFactory.checkRetrofitResponse(
                    errorMessage, () -> { inProgress = false; removeShot(); }
                ).isComplete()) {
                    // Only when the check reports complete is the failure treated as final and
                    // shown to the user. Otherwise the loading state stays on, and the retry
                    // lambda clears inProgress first so its call to removeShot is not dropped by
                    // the guard.
                    if (!isAdded()) return;

                    InfoPresenter.presentForFragmentById(
                        RemoveShotDialogFragment.this, R.string.campaign_shot_remove_problem,
                        Message2.MessageLevel.INFO_PROMINENT
                    );
                    setLoading(false);
                    dismiss();
                }
            }
        });
    }

    /**
     * Requires progressBar, which onCreateDialog assigns; calling this before the dialog is built
     * would fail on the null view.
     */
    private void setLoading(boolean isLoading) {
        inProgress = isLoading;
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The danger theme overlay styles this dialog as a destructive action.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AppMaterialAlertDialogThemeOverlay_Danger);
        View inflatedContents = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);

        TextView title = inflatedContents.findViewById(R.id.info_dialog_title);
        progressBar = inflatedContents.findViewById(R.id.info_dialog_progress);
        TextView body = inflatedContents.findViewById(R.id.info_dialog_message);

        String titleText = getString(R.string.confirm_remove_shot_title);
        String bodyTemplate = getString(R.string.confirm_remove_shot_message);
        // The shot id fills the template's format slot, and the result is rendered as HTML. It
        // relies on onCreate having already read shotId.
        String bodyText = String.format(bodyTemplate, shotId);

        title.setText(titleText);
        body.setText(Html.fromHtml(bodyText, Html.FROM_HTML_MODE_COMPACT));
        // The progress bar starts hidden and is shown only by setLoading(true).
        progressBar.setVisibility(View.GONE);

        builder.setView(inflatedContents);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        builder.setPositiveButton(R.string.remove, (dialog, which) -> onRemoveConfirmed(dialog, which));

        Dialog dialog = builder.create();
        // The dialog's buttons can be fetched only once it is shown, so the rebinding waits for
        // the show event.
        dialog.setOnShowListener(d -> bindPositiveButton(d));
        return dialog;
    }

    /**
     * Optional; when it is null, a successful removal only shows a message and dismisses.
     */
    public void setListener(OnShotRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            shotId = args.getString("shot_id");
            campaignId = args.getString("campaign_id");
        }

        // Each fragment builds its own RetrofitAPI and keeps it, because removeShot also uses it
        // to check error responses.
        serviceFactory = new RetrofitAPI(getContext());
        service = serviceFactory.createService(CampaignShotsApi.class);
    }

    public interface OnShotRemovedListener {
        void onShotRemoved();
    }
}
