/*
 * Shows a confirmation dialog that removes a user from a campaign, or leaves the campaign when
 * that user is the logged-in one. Factory.newInstance stores the ids and first name as arguments.
 * onCreate reads them, builds the RetrofitAPI and its CampaignApi service, and looks up the
 * logged-in user id, which onCreateDialog uses to pick texts. After the dialog shows, its positive
 * button calls removeUser, which marks the dialog busy and sends the request. The Retrofit
 * callback then shows a message, notifies the listener on success and dismisses the dialog.
 */
package app.removeuser;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.campaign.api.CampaignApi;
import app.prefs.AppPreferences;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

import java.util.Arrays;

public final class RemoveUserDialogFragment extends DialogFragment {

    public interface OnRemovedListener {
        public void onRemoved();
    }

    /**
     * Companion holding the factory. Create instances through it so the arguments are in place
     * before onCreate runs.
     */
    public static final Factory Companion = new Factory(null);
    private ProgressBar progressBar;
    /**
     * True from the start of a request until setLoading(false) or retry clears it; removeUser
     * returns early while it is set.
     */
    private boolean removing;
    private OnRemovedListener listener;
    private String loggedInUserId;
    /**
     * Created in onCreate, and also used to check failed responses and offer a retry.
     */
    private RetrofitAPI viewModelProvider;
    private String usersId;
    private String firstName;
    private String campaignId;
    /**
     * CampaignApi service built from viewModelProvider; removeUser needs it to be non-null.
     */
    private CampaignApi userViewModel;

    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        /**
         * Any of the three values may be null. A null campaign or user id makes removeUser throw
         * NullPointerException from its checkNotNull calls.
         */
        public final RemoveUserDialogFragment newInstance(String usersId, String firstName, String campaignId) {
            RemoveUserDialogFragment removeUserDialogFragment = new RemoveUserDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("users_id", usersId);
            bundle.putString("first_name", firstName);
            bundle.putString("campaign_id", campaignId);
            removeUserDialogFragment.setArguments(bundle);
            return removeUserDialogFragment;
        }
    }

    private static final void onCancelClick(RemoveUserDialogFragment this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Logger2.i("RemoveUserDialogFragment", "Cancel");
        this$0.dismiss();
    }

    /**
     * Builder listener for the positive button. After the show listener swaps in its own handler,
     * clicks go through onPositiveClick instead.
     */
    private static final void onRemoveClick(RemoveUserDialogFragment this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.removeUser();
    }

    /**
     * Runs once the dialog is shown, so the button is looked up on the live dialog; getButton(-1)
     * asks for DialogInterface.BUTTON_POSITIVE.
     */
    private static final void onDialogShown(RemoveUserDialogFragment this$0, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog1");
        // Replaces the default positive handler so the dialog stays open while the request runs
        ((AlertDialog) dialog).getButton(-1).setOnClickListener(view -> onPositiveClick(this$0, view));
    }

    private static final void onPositiveClick(RemoveUserDialogFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.removeUser();
    }

    /**
     * Sends one remove request at a time: a call while removing is true only logs and returns. The
     * service, campaign id and user id must be set, and the body is the standard parameter JSON
     * sent as a string.
     */
    private final void removeUser() {
        Logger2.i("RemoveUserDialogFragment", "removeUser");
        if (removing) {
            return;
        }
        setLoading(true);
        JSONObject standardParams = ApiUtils.getStandardParams(getContext());
        CampaignApi campaignApi = userViewModel;
        Intrinsics.checkNotNull(campaignApi);
        String campaign = campaignId;
        Intrinsics.checkNotNull(campaign);
        String user = usersId;
        Intrinsics.checkNotNull(user);
        String string = standardParams.toString();
        Intrinsics.checkNotNullExpressionValue(string, "jsonObject.toString()");
        // The callback runs asynchronously, so each branch checks isAdded before touching the
        // dialog, which may have been dismissed or detached by then.
        campaignApi.removeUploader(campaign, user, string).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Logger2.error("RemoveUserDialogFragment", "removeUser: onFailure", t);
                if (RemoveUserDialogFragment.this.isAdded()) {
                    InfoPresenter.presentForFragmentById$default(RemoveUserDialogFragment.this, Intrinsics.areEqual(RemoveUserDialogFragment.this.loggedInUserId, RemoveUserDialogFragment.this.usersId) ? R.string.problem_leaving_campaign : R.string.problem_removing_user, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
                    RemoveUserDialogFragment.this.setLoading(false);
                    RemoveUserDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(r, "r");
                // i is the success text and i2 the failure text; each is picked by whether the
                // removed user is the logged-in one.
                boolean b = Intrinsics.areEqual(RemoveUserDialogFragment.this.loggedInUserId, RemoveUserDialogFragment.this.usersId);
                int i = R.string.user_removed;
                if (b) {
                    i = R.string.campaign_left;
                }
                int i2 = Intrinsics.areEqual(RemoveUserDialogFragment.this.loggedInUserId, RemoveUserDialogFragment.this.usersId) ? R.string.problem_leaving_campaign : R.string.problem_removing_user;
                // An HTTP error status ends the attempt with the failure message, and the body is
                // not read.
                if (!r.isSuccessful()) {
                    Logger2.i("RemoveUserDialogFragment", "removeUser: !r.isSuccessful(): " + r.errorBody());
                    if (RemoveUserDialogFragment.this.isAdded()) {
                        InfoPresenter.presentForFragmentById$default(RemoveUserDialogFragment.this, i2, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
                        RemoveUserDialogFragment.this.setLoading(false);
                        RemoveUserDialogFragment.this.dismiss();
                    }
                    return;
                }
                BaseResponse response = r.body();
                if (response != null) {
                    Boolean success = response.getSuccess();
                    // Any non-null body must carry a success value; a null one throws
                    // NullPointerException.
                    Intrinsics.checkNotNull(success);
                    if (success.booleanValue()) {
                        if (RemoveUserDialogFragment.this.isAdded()) {
                            RemoveUserDialogFragment.this.setLoading(false);
                            InfoPresenter.presentForFragmentById$default(RemoveUserDialogFragment.this, i, null, null, null, 28, null);
                        }
                        // The listener is notified whether or not the fragment is still added.
                        if (RemoveUserDialogFragment.this.listener != null) {
                            OnRemovedListener onRemovedListener = RemoveUserDialogFragment.this.listener;
                            Intrinsics.checkNotNull(onRemovedListener);
                            onRemovedListener.onRemoved();
                        }
                        if (RemoveUserDialogFragment.this.isAdded()) {
                            RemoveUserDialogFragment.this.dismiss();
                        }
                        return;
                    }
                }
                // Reached for a null body or for success false. A null body is logged as the text
                // "null".
                String error = response != null ? response.getError() : "null";
                Logger2.i("RemoveUserDialogFragment", "removeUser: !response.isSuccess(): " + error);
                RetrofitAPI retrofitAPI = RemoveUserDialogFragment.this.viewModelProvider;
                Intrinsics.checkNotNull(retrofitAPI);
                // checkRetrofitResponse gets the error and a retry action. The failure message and
                // dismissal happen only when it reports complete; otherwise the dialog stays busy
                // for the retry.
                if (retrofitAPI.checkRetrofitResponse(error, () -> retry(RemoveUserDialogFragment.this)).isComplete() && RemoveUserDialogFragment.this.isAdded()) {
                    InfoPresenter.presentForFragmentById$default(RemoveUserDialogFragment.this, i2, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
                    RemoveUserDialogFragment.this.setLoading(false);
                    RemoveUserDialogFragment.this.dismiss();
                }
            }

            // Clears removing first, because removeUser returns at once while the flag is set, and
            // the retry would do nothing.
            private static final void retry(RemoveUserDialogFragment this$0) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.removing = false;
                this$0.removeUser();
            }
        });
    }

    /**
     * Shows the bar (0, VISIBLE) while busy and removes it (8, GONE) otherwise. progressBar must
     * already have been set by onCreateDialog.
     */
    private final void setLoading(boolean z) {
        removing = z;
        ProgressBar bar = this.progressBar;
        Intrinsics.checkNotNull(bar);
        bar.setVisibility(z ? 0 : 8);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String string;
        String string2;
        String string3;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.AppMaterialAlertDialogThemeOverlay_Danger);
        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
        TextView textView = (TextView) inflate.findViewById(R.id.info_dialog_title);
        progressBar = (ProgressBar) inflate.findViewById(R.id.info_dialog_progress);
        TextView textView2 = (TextView) inflate.findViewById(R.id.info_dialog_message);
        // The same id means self-removal, so the leave texts are used. Otherwise the remove texts
        // are used, with firstName passed as the single format argument of the message.
        if (Intrinsics.areEqual(loggedInUserId, usersId)) {
            String string4 = getString(R.string.confirm_leave_campaign_title);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.confirm_leave_campaign_title)");
            String string5 = getString(R.string.confirm_leave_campaign_message);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.confirm_leave_campaign_message)");
            String string6 = getString(R.string.leave);
            Intrinsics.checkNotNullExpressionValue(string6, "getString(R.string.leave)");
            string = string4;
            string2 = string5;
            string3 = string6;
        } else {
            string = getString(R.string.confirm_remove_user_title);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.confirm_remove_user_title)");
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String string7 = getString(R.string.confirm_remove_user_message);
            Intrinsics.checkNotNullExpressionValue(string7, "getString(R.string.confirm_remove_user_message)");
            String format = String.format(string7, Arrays.copyOf(new Object[]{firstName}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            string2 = format;
            string3 = getString(R.string.remove);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.remove)");
        }
        textView.setText(string);
        // The message is parsed as HTML with mode 63, FROM_HTML_MODE_COMPACT, so markup in the
        // string is rendered.
        textView2.setText(Html.fromHtml(string2, 63));
        ProgressBar bar = this.progressBar;
        if (bar != null) {
            // Hidden until a request starts.
            bar.setVisibility(View.GONE);
        }
        builder.setView(inflate);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> onCancelClick(this, dialogInterface, i));
        // The positive label is the leave or remove text chosen above.
        builder.setPositiveButton(string3, (dialogInterface, i) -> onRemoveClick(this, dialogInterface, i));
        Dialog create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        create.setOnShowListener(dialogInterface -> onDialogShown(this, dialogInterface));
        return create;
    }

    /**
     * Must be set before a successful response arrives for onRemoved to be called; null means no
     * notification.
     */
    public final void setListener(OnRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the ids stay null, and removeUser would throw on them.
        if (arguments != null) {
            usersId = arguments.getString("users_id");
            firstName = arguments.getString("first_name");
            campaignId = arguments.getString("campaign_id");
        }
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        RetrofitAPI retrofitAPI = new RetrofitAPI(requireContext);
        viewModelProvider = retrofitAPI;
        Intrinsics.checkNotNull(retrofitAPI);
        userViewModel = retrofitAPI.createService(CampaignApi.class);
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        // Compared with usersId to tell leaving from removing another user. onCreateDialog runs
        // after onCreate, so this value is set by then.
        loggedInUserId = new AppPreferences(requireContext2).getUsersId();
    }
}
