/*
 * Shows a dialog with a multi-line text field; on Send, the trimmed text is encoded and posted for
 * the campaign passed to newInstance, and a toast reports any failure. Success is silent, and
 * nothing is sent when the text is blank or no campaign was given.
 */
package messaging;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;
import app.campaign.api.CampaignApi;
import app.core2.Base64Utils;
import logging.Logger2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets a member with the message permission write one message to the members of a campaign and
 * sends it with CampaignApi.sendMessage. The text is sent URL-safe Base64 encoded under
 * "message", as comments are.
 */
public final class SendMessageDialogFragment extends DialogFragment {

    private static final String TAG = "SendMessageDialogFragment";
    private static final String ARG_CAMPAIGN = "campaign";

    /**
     * The campaign may be null; the dialog still shows, but Send then does nothing.
     */
    public static SendMessageDialogFragment newInstance(@Nullable Campaign campaign) {
        SendMessageDialogFragment fragment = new SendMessageDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CAMPAIGN, campaign);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Read from the arguments on every creation, so a dialog rebuilt by the fragment manager
        // gets the same campaign.
        Campaign campaign = requireArguments().getParcelable(ARG_CAMPAIGN);

        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(R.string.message_campaign_hint);
        FrameLayout container = new FrameLayout(context);
        // 24dp side padding, as in the app's other dialogs.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input);

        return new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.permission_message_campaign)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    // Trimming first means a message of only spaces or newlines counts as empty.
                    String text = input.getText().toString().trim();
                    // An empty message is not sent.
                    if (!text.isEmpty() && campaign != null) {
                        // Only the application context goes into the request, so the response
                        // callback holds no reference to the dismissed dialog or its activity.
                        sendMessage(context.getApplicationContext(), campaign.getCampaignId(), text);
                    }
                })
                .create();
    }

    private static void sendMessage(Context appContext, String campaignId, String text) {
        Logger2.info(TAG, "sendMessage");
        // The standard parameters come first; the message field is added to the same object.
        JSONObject json = ApiUtils.getStandardParams(appContext);
        try {
            // The mask 2 leaves the second argument at its default.
            json.put("message", Base64Utils.encodeUrlSafe$default(text, null, 2, null));
        } catch (JSONException e) {
            Logger2.warn(TAG, "sendMessage: JSONException", e);
            // If the message can't be added, nothing is sent and no toast is shown.
            return;
        }
        CampaignApi api = new RetrofitAPI(appContext).createService(CampaignApi.class);
        api.sendMessage(campaignId, json.toString()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                // A non-2xx code, a missing body, or a success flag that is false or null all
                // count as failure.
                if (!response.isSuccessful() || body == null || !Boolean.TRUE.equals(body.getSuccess())) {
                    Logger2.info(TAG, "sendMessage: failed: " + response.code());
                    showFailure(appContext);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Logger2.warn(TAG, "sendMessage: onFailure", t);
                // Network errors and other call failures get the same toast as a rejected
                // response.
                showFailure(appContext);
            }
        });
    }

    private static void showFailure(Context appContext) {
        Toast.makeText(appContext, R.string.problem_sending_message, Toast.LENGTH_LONG).show();
    }
}
