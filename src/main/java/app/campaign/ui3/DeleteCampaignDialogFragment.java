/*
 * Asks the user to confirm deleting a campaign, then sends the delete request. newInstance puts
 * the campaign id into the arguments, onCreate reads it back and builds the CampaignApi service,
 * and onCreateDialog builds the confirmation dialog, whose delete button is rewired once the
 * dialog is shown. deleteCampaign blocks repeat taps with the deleting flag and enqueues the
 * request. On any failure it shows an error message and dismisses; on success it shows a
 * confirmation, dismisses and notifies the listener. A server-reported error may instead go to
 * RetrofitAPI, which can call retry to send the request again.
 */
package app.campaign.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.campaign.api.CampaignApi;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class DeleteCampaignDialogFragment extends DialogFragment {

    /**
     * Stays null when the fragment was created without arguments, and is then passed to the
     * request as null.
     */
    private String campaignId = null;
    /**
     * Set through setListener; while it is null, nobody is told of a deletion.
     */
    private OnDeleteListener listener;
    /**
     * Created in onCreateDialog. setLoading dereferences it, so deleteCampaign must not run before
     * the dialog exists.
     */
    private ProgressBar progressBar;
    private CampaignApi api;
    /**
     * True while a request is in flight; deleteCampaign returns early while it is set.
     */
    private boolean deleting = false;
    /**
     * Builds the API service and also handles server-reported errors through
     * checkRetrofitResponse.
     */
    private RetrofitAPI viewModelProvider;

    public interface OnDeleteListener {
        void onDeleted();
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String id = args.getString("campaign_id");
            this.campaignId = id;
        }

        // Built here, before onCreateDialog, so api is ready by the time the delete button can be
        // tapped.
        viewModelProvider = new RetrofitAPI(getContext());
        api = viewModelProvider.createService(CampaignApi.class);
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        Logger2.i("DeleteCampaignDialogFragment", "Cancel");

        // No request is sent; the dialog just closes.
        dismiss();
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        deleteCampaign();
    }

    private void onDeleteButtonClick(View view) {
        deleteCampaign();
    }

    private void deleteCampaign() {
        Logger2.i("DeleteCampaignDialogFragment", "deleteCampaign");

        // Stops repeated taps from sending a second request while the first one is pending.
        if (deleting) return;

        setLoading(true);

        // The standard request parameters are serialized to a JSON string and sent along with the
        // campaign id.
        JSONObject data = ApiUtils.getStandardParams(getContext());

        Call<BaseResponse> call = api.deleteCampaign(campaignId, data.toString());
        call.enqueue(new Callback<BaseResponse>() {
            // Clears the flag first; without that, deleteCampaign would return at its guard and
            // the retry would send nothing.
            private void retry() {
                setLoading(false);
                deleteCampaign();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Logger2.logError("DeleteCampaignDialogFragment", "deleteCampaign: onFailure", t);
                // Callbacks can arrive after the fragment is detached; isAdded then skips all UI
                // work, including the dismiss.
                if (isAdded()) {
                    InfoPresenter.presentForFragmentById(DeleteCampaignDialogFragment.this, R.string.problem_deleting_campaign, Message2.MessageLevel.INFO_PROMINENT);
                    setLoading(false);
                    dismiss();
                }
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                // A status outside 200 to 299 is handled the same way as a network failure.
                if (!r.isSuccessful()) {
                    Logger2.i("DeleteCampaignDialogFragment", "deleteCampaign: !r.isSuccessful(): " + r.code());
                    if (isAdded()) {
                        InfoPresenter.presentForFragmentById(DeleteCampaignDialogFragment.this, R.string.problem_deleting_campaign, Message2.MessageLevel.INFO_PROMINENT);
                        setLoading(false);
                        dismiss();
                    }
                    return;
                }

                BaseResponse response = r.body();
                // A successful status with no body is also reported as a failure.
                if (response == null) {
                    if (isAdded()) {
                        InfoPresenter.presentForFragmentById(DeleteCampaignDialogFragment.this, R.string.problem_deleting_campaign, Message2.MessageLevel.INFO_PROMINENT);
                        setLoading(false);
                        dismiss();
                    }
                    return;
                }

                if (!response.getSuccess()) {
                    Logger2.i("DeleteCampaignDialogFragment", "deleteCampaign: !response.isSuccess(): " + response.getError());

                    // An incomplete state means the error is being handled and the request retried.
                    if (!viewModelProvider.checkRetrofitResponse(response.getError(), () -> retry()).isComplete()) {
                        return;
                    }

                    // Reached when error handling finished without a retry, so the failure is
                    // shown to the user.
                    if (isAdded()) {
                        InfoPresenter.presentForFragmentById(DeleteCampaignDialogFragment.this, R.string.problem_deleting_campaign, Message2.MessageLevel.INFO_PROMINENT);
                        setLoading(false);
                        dismiss();
                    }
                    return;
                }

                // On success the spinner is hidden, the confirmation is shown, and the dialog then
                // closes.
                if (isAdded()) {
                    setLoading(false);
                    InfoPresenter.presentForFragmentById(DeleteCampaignDialogFragment.this, R.string.campaign_deleted);
                    dismiss();
                }

                // Runs regardless of isAdded, so the caller learns of the deletion even if the
                // dialog has already gone away.
                if (listener != null) {
                    listener.onDeleted();
                }
            }
        });
    }

    /**
     * Arguments survive fragment recreation, so the id is kept in a Bundle rather than only in a
     * field.
     */
    public static DeleteCampaignDialogFragment newInstance(String campaignId) {
        DeleteCampaignDialogFragment fragment = new DeleteCampaignDialogFragment();
        Bundle args = new Bundle();
        args.putString("campaign_id", campaignId);
        fragment.setArguments(args);
        return fragment;
    }

    private void setLoading(boolean loading) {
        // The flag and the spinner change together, so the spinner shows while the guard in
        // deleteCampaign is active.
        this.deleting = loading;

        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AppMaterialAlertDialogThemeOverlay_Danger);
        View view = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.info_dialog_title);
        // Kept in a field for setLoading; it stays hidden until a request is sent.
        progressBar = (ProgressBar) view.findViewById(R.id.info_dialog_progress);
        TextView message = (TextView) view.findViewById(R.id.info_dialog_message);

        title.setText(R.string.confirm_delete_campaign_title);
        message.setText(R.string.confirm_delete_campaign_message);
        progressBar.setVisibility(View.GONE);

        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onNegativeClicked(dialog, which));
        builder.setPositiveButton(R.string.delete, (dialog, which) -> onPositiveClicked(dialog, which));

        Dialog resultDialog = builder.create();
        // The positive button can only be fetched once the dialog is shown, so it is rewired in
        // the show listener.
        resultDialog.setOnShowListener(dialog -> onDialogShow(dialog));
        return resultDialog;
    }

    // Replaces the positive button's click handling so the dialog stays open while deleting.
    private void onDialogShow(DialogInterface dialog) {
        // MaterialAlertDialogBuilder creates an androidx AlertDialog, which makes this cast hold.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) dialog;
        Button editButton = d.getButton(DialogInterface.BUTTON_POSITIVE);

        // A tap now only calls deleteCampaign; dismiss happens later in the request callbacks,
        // once the result is known.
        editButton.setOnClickListener(view -> onDeleteButtonClick(view));
    }
}
