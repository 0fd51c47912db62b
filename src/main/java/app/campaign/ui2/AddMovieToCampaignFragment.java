/*
 * Lets the user pick a campaign from the inherited campaign list and attaches the current edit to
 * it through the backend. A click goes through handleCampaignClick. That method blocks repeat
 * clicks with the processing flag and shows the activity's progress view. It then either posts the
 * edit straight to the campaign or first copies it as a new reel and posts the copy's id. Both
 * network paths end in onAddVideoFinished, which clears the flag, hides progress, and either sets
 * RESULT_OK with the edit and campaign ids or shows a quota, uploads-disabled or generic error;
 * each of these finishes the activity. onCreate builds the Retrofit services and reads the
 * arguments written by Companion.newInstance, which the click path depends on.
 */
package app.campaign.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.quota.QuotaType;

import app.campaign.api.CampaignApi;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import app.campaign.list.BaseSearchCampaignsFragment;
import app.campaign.list.CampaignListType;
import app.campaign.list.CampaignTab;

import feedback.InfoPresenter;

import app.quota.ui.QuotaDialogFragment;


/**
 * Fragment that lets the user pick a campaign and add the selected movie to it.
 * A movie that is already in a campaign is copied first.
 * <p>
 * On success the activity result carries the "edit_id" and "campaign_id" extras.
 */
public final class AddMovieToCampaignFragment extends BaseSearchCampaignsFragment {
    /**
     * Backs the static newInstance call; built through the marker constructor with null.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Reel service built from viewModelProvider in onCreate; copyVideoToCampaign requires it to be
     * non-null.
     */
    private ReelApi viewModel;
    /**
     * Id of the edit to attach, read from the "edit_id" argument; it stays null when the fragment
     * has no arguments.
     */
    private String editId;
    private CampaignApi campaignRepository;
    /**
     * Builds both services and, through checkRetrofitResponse, decides whether a failed reply is
     * reported or handed to a retry lambda.
     */
    private RetrofitAPI viewModelProvider;
    /**
     * When true, a click copies the reel first, so the campaign receives the copy's id rather than
     * editId.
     */
    private boolean alreadyInCampaign;
    /**
     * Set by showProgress and cleared by onAddVideoFinished; while it is set, further campaign
     * clicks are logged and ignored.
     */
    private boolean processing;
    /**
     * Tab handed to the list view model on first creation; it falls back to ALL when the argument
     * is missing or has the wrong type.
     */
    private CampaignTab tabType = CampaignTab.ALL;
    /**
     * Returned by getTabType, so the list always runs in this picker mode whatever tabType holds.
     */
    private final CampaignListType pickerMode = CampaignListType.SELECT_PROJECT_FOR_UPLOAD;

    /**
     * Runs after the generic failure message; a fragment with no activity does nothing here.
     */
    private static final void finishOnFailureAction(AddMovieToCampaignFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * Copies reelId into a new reel and, on success, passes the new reel's id to
     * addVideoToCampaign with the same campaign. Every other outcome ends in onAddVideoFinished
     * with success false.
     */
    private final void copyVideoToCampaign(final String reelId, final Campaign campaign) {
        Logger2.info("AddMovieToCampaignFragment", "copyVideo");
        // Returning here skips the request and leaves processing as showProgress set it.
        if (!this.isAdded()) {
            return;
        }
        JSONObject params = ApiUtils.getStandardParams(this.getContext());

        try {
            params.put("reelId", reelId);
        } catch (JSONException e) {
            // A failed put only logs, and the request still goes out carrying just the standard
            // params.
            Logger2.warn("AddMovieToCampaignFragment", "copyVideo: JSONException", e);
        }

        ReelApi reelApi = this.viewModel;
        Intrinsics.checkNotNull(reelApi);

        // Transport failures and non-2xx replies pass a null error, so they always lead to the
        // generic failure message.
        reelApi.copyReel(params.toString()).enqueue(new Callback<ReelResponse>() {

            @Override
            public void onFailure(Call<ReelResponse> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Logger2.error("AddMovieToCampaignFragment", "copyVideo: onFailure", t);
                onAddVideoFinished(false, null, campaign, null);
            }

            @Override
            public void onResponse(Call<ReelResponse> call, Response<ReelResponse> r) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(r, "r");
                if (!r.isSuccessful()) {
                    Logger2.info("AddMovieToCampaignFragment", "copyVideo: !r.isSuccessful(): " + r.errorBody());
                    onAddVideoFinished(false, null, campaign, null);
                } else {
                    ReelResponse body = r.body();
                    if (body != null) {
                        // A 2xx body whose success flag is missing fails checkNotNull and throws
                        // instead of reporting a result.
                        Boolean success = body.getSuccess();
                        Intrinsics.checkNotNull(success);
                        if (success.booleanValue()) {
                            Logger2.info("AddMovieToCampaignFragment", "copyVideo: success");
                            addVideoToCampaign(body.getReel().getId(), campaign);
                            return;
                        }
                    }

                    // Reached for a null body or success false; the server's error text later
                    // selects the quota or uploads-disabled dialog, and a missing body yields
                    // "null".
                    String error;
                    if (body != null) {
                        error = body.getError();
                    } else {
                        error = "null";
                    }

                    Logger2.info("AddMovieToCampaignFragment", "copyVideo: !response.isSuccess(): " + error);
                    RetrofitAPI api = viewModelProvider;
                    Intrinsics.checkNotNull(api);
                    // Failure is reported only when the check's result is complete; otherwise the
                    // lambda, if it runs, restarts the copy with the same reel and campaign.
                    if (api.checkRetrofitResponse(error, () -> retryRequest(AddMovieToCampaignFragment.this, reelId, campaign)).isComplete()) {
                        onAddVideoFinished(false, null, campaign, error);
                    }
                }

            }

            // Calls copyVideoToCampaign again, which repeats the isAdded check before building a
            // new request.
            private static final void retryRequest(AddMovieToCampaignFragment this$0, String reelId, Campaign campaign) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(campaign, "$campaign");
                Logger2.info("AddMovieToCampaignFragment", "retryRequest");
                this$0.copyVideoToCampaign(reelId, campaign);
            }
        });
    }

    /**
     * Shared entry for both list callbacks. With alreadyInCampaign true and editId "e1", the
     * campaign gets the copied reel's id; with false, it gets "e1" directly.
     */
    private final void handleCampaignClick(Campaign campaign) {
        Logger2.info("AddMovieToCampaignFragment", "onCampaignClick: " + campaign.getCampaignId());
        if (this.processing) {
            Logger2.info("AddMovieToCampaignFragment", "onCampaignClick: isProcessing");
        } else {
            this.showProgress();
            if (this.alreadyInCampaign) {
                this.copyVideoToCampaign(this.editId, campaign);
            } else {
                this.addVideoToCampaign(this.editId, campaign);
            }

        }
    }

    /**
     * processing is set before the isAdded check, so clicks are rejected even when the view work
     * is skipped. The progress view is looked up in the activity's layout, not the fragment's.
     */
    private final void showProgress() {
        this.processing = true;
        if (!this.isAdded()) {
            return;
        }
        Activity activity = this.getActivity();
        View progressView;
        if (activity != null) {
            progressView = activity.findViewById(R.id.activity_single_fragment_progress);
        } else {
            progressView = null;
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Used for the "Campaign videos full" error; dismissing the dialog finishes the activity
     * instead of returning to the list.
     */
    private final void showCampaignQuotaDialog(Campaign campaign) {
        QuotaDialogFragment quotaDialog = QuotaDialogFragment.Companion.newInstance(QuotaType.VIDEO, campaign);
        quotaDialog.setDismissListener(
                (dialog) -> AddMovieToCampaignFragment.finishOnQuotaDialogDismiss(this, dialog)
        );
        quotaDialog.show(this.getChildFragmentManager(), "QuotaDialogFragment");
    }

    private static final void finishOnQuotaDialogDismiss(AddMovieToCampaignFragment this$0, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * Used for the "UploadsDisabled" error and built from the app.vallania dialog class; dismissal
     * also finishes the activity.
     */
    private final void showUploadsDisabledDialog(Campaign campaign) {
        app.vallania.QuotaDialogFragment dialog = app.vallania.QuotaDialogFragment.factory.newInstance(campaign);
        dialog.setOnDismissListener(
                (d) -> AddMovieToCampaignFragment.finishOnUploadsDisabledDismiss(this, d)
        );
        dialog.show(this.getChildFragmentManager(), "UploadsDisabledDialogFragment");
    }

    private static final void finishOnUploadsDisabledDismiss(AddMovieToCampaignFragment this$0, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sends the standard params as the body of updateVideo for this campaign and videoId; on
     * success, videoId is reported back as the edit id.
     */
    private final void addVideoToCampaign(String videoId, final Campaign campaign) {
        Logger2.info("AddMovieToCampaignFragment", "addVideoToCampaign");
        if (!this.isAdded()) {
            return;
        }
        final JSONObject params = ApiUtils.getStandardParams(this.getContext());
        CampaignApi repository = this.campaignRepository;
        Intrinsics.checkNotNull(repository);
        String campaignId = campaign.getCampaignId();
        // A null videoId, such as editId without arguments, throws here before any request is
        // made.
        Intrinsics.checkNotNull(videoId);
        String body = params.toString();
        Intrinsics.checkNotNullExpressionValue(body, "json.toString()");
        repository.updateVideo(campaignId, videoId, body).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Logger2.error("AddMovieToCampaignFragment", "addVideoToCampaign: onFailure", t);
                onAddVideoFinished(false, null, campaign, null);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(r, "r");
                if (!r.isSuccessful()) {
                    Logger2.info("AddMovieToCampaignFragment", "addVideoToCampaign: !r.isSuccessful(): " + r.errorBody());
                    onAddVideoFinished(false, null, campaign, null);
                } else {
                    BaseResponse response = r.body();
                    if (response != null) {
                        Boolean success = response.getSuccess();
                        Intrinsics.checkNotNull(success);
                        if (success.booleanValue()) {
                            Logger2.info("AddMovieToCampaignFragment", "addVideoToCampaign: success");
                            // When reached through copyVideoToCampaign, videoId is the copy's id,
                            // so that id is what "edit_id" returns.
                            onAddVideoFinished(true, videoId, campaign, null);
                            return;
                        }
                    }

                    String error;
                    if (response != null) {
                        error = response.getError();
                    } else {
                        error = "null";
                    }

                    Logger2.info("AddMovieToCampaignFragment", "addVideoToCampaign: !response.isSuccess(): " + error);
                    RetrofitAPI api = viewModelProvider;
                    Intrinsics.checkNotNull(api);
                    // The retry reruns only addVideoToCampaign with the same ids, so an already
                    // copied reel is not copied again.
                    if (api.checkRetrofitResponse(error, () -> retryRequest(AddMovieToCampaignFragment.this, videoId, campaign)).isComplete()) {
                        onAddVideoFinished(false, null, campaign, error);
                    }
                }

            }

            private static final void retryRequest(AddMovieToCampaignFragment this$0, String videoId, Campaign campaign) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(campaign, "$campaign");
                Logger2.info("AddMovieToCampaignFragment", "retryRequest");
                this$0.addVideoToCampaign(videoId, campaign);
            }
        });
    }

    /**
     * Common end of both request paths. processing is cleared before the isAdded check, so later
     * clicks are accepted even if the view and dialog work is skipped.
     */
    private final void onAddVideoFinished(boolean success, String resultEditId, Campaign campaign, String errorMessage) {
        this.processing = false;
        if (!this.isAdded()) {
            return;
        }
        Activity activity = this.getActivity();
        View progressView;
        if (activity != null) {
            progressView = activity.findViewById(R.id.activity_single_fragment_progress);
        } else {
            progressView = null;
        }

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (success) {
            Intent data = new Intent();
            data.putExtra("edit_id", resultEditId);
            data.putExtra("campaign_id", campaign != null ? campaign.getCampaignId() : null);
            Activity resultActivity = this.getActivity();
            if (resultActivity != null) {
                // -1 is Activity.RESULT_OK; the caller reads "edit_id" and "campaign_id" from this
                // intent.
                resultActivity.setResult(-1, data);
            }

            // Shows the success message, then finishes the activity through finishOnSuccessAction.
            InfoPresenter.presentForFragmentById$default(this, R.string.video_added_to_campaign, null, null, () -> AddMovieToCampaignFragment.finishOnSuccessAction(this), 12, null);
        } else {
            // Only server error texts can match these two strings; a null errorMessage from
            // transport or non-2xx failures always takes the last branch. A null campaign also
            // falls through to the generic message.
            if (Intrinsics.areEqual(errorMessage, "Campaign videos full") && campaign != null) {
                this.showCampaignQuotaDialog(campaign);
            } else if (Intrinsics.areEqual(errorMessage, "UploadsDisabled") && campaign != null) {
                this.showUploadsDisabledDialog(campaign);
            } else {
                InfoPresenter.presentForFragmentById$default(this, R.string.problem_adding_video_to_campaign, null, null,  () -> AddMovieToCampaignFragment.finishOnFailureAction(this), 12, null);
            }

        }
    }

    private static final void finishOnSuccessAction(AddMovieToCampaignFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * Always the picker mode, independent of the tab passed in the arguments.
     */
    @Override
    public CampaignListType getTabType() {
        return this.pickerMode;
    }

    /**
     * No empty-list text is shown for this picker.
     */
    @Override
    public String getEmptyMessage() {
        return "";
    }

    @Override
    public CharSequence getNoResultsMessage() {
        // The no-results text comes from the shared campaign view model's empty title.
        return getCampaignViewModelInstance().getEmptyTitle();
    }

    /**
     * This callback and onCampaignSelected both feed handleCampaignClick, so either list action
     * attaches the movie.
     */
    @Override
    public void onViewCampaign(Campaign campaign) {
        Intrinsics.checkNotNullParameter(campaign, "campaign");
        Logger2.info("AddMovieToCampaignFragment", "onSelectProjectActionComplete: " + campaign.getTitle());
        handleCampaignClick(campaign);
    }

    @Override
    public void onCampaignSelected(Campaign campaign) {
        Intrinsics.checkNotNullParameter(campaign, "campaign");
        Logger2.info("AddMovieToCampaignFragment", "onCampaignClick: " + campaign.getTitle());
        handleCampaignClick(campaign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-null saved state means the fragment is being restored rather than created fresh.
        boolean recreating;
        if (savedInstanceState != null) {
            recreating = true;
        } else {
            recreating = false;
        }

        Logger2.info("AddMovieToCampaignFragment", "onCreate: recreating=" + recreating);
        super.onCreate(savedInstanceState);
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");

        // Creates and stores the RetrofitAPI and builds CampaignApi from it in one expression, so
        // the provider is set before viewModel is built from it next.
        this.campaignRepository = (this.viewModelProvider = new RetrofitAPI(context)).createService(CampaignApi.class);

        RetrofitAPI provider = this.viewModelProvider;
        this.viewModel = provider != null ? provider.createService(ReelApi.class) : null;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.editId = arguments.getString("edit_id");
            this.alreadyInCampaign = arguments.getBoolean("already_in_campaign", false);
            // The tab is accepted only as a CampaignTab; anything else, or a missing value,
            // becomes ALL below.
            Serializable serializable = arguments.getSerializable("campaign_tab_type");
            CampaignTab tab;
            if (serializable instanceof CampaignTab) {
                tab = (CampaignTab) serializable;
            } else {
                tab = null;
            }

            if (tab == null) {
                tab = CampaignTab.ALL;
            }

            this.tabType = tab;
            Logger2.info("AddMovieToCampaignFragment", "onCreate: " + this.editId + ", alreadyInCampaign: " + this.alreadyInCampaign);
        }

        // The list view model is configured only on first creation, so restoring the fragment does
        // not configure it again.
        if (!recreating) {
            getCampaignViewModelInstance().configure(this.tabType, this.getTabViewModel());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes the three arguments under the keys onCreate reads; tabType must be non-null,
         * while editId may be null.
         */
        public final AddMovieToCampaignFragment newInstance(String editId, boolean alreadyInCampaign, CampaignTab tabType) {
            Intrinsics.checkNotNullParameter(tabType, "tabType");
            AddMovieToCampaignFragment fragment = new AddMovieToCampaignFragment();
            Bundle arguments = new Bundle();
            arguments.putString("edit_id", editId);
            arguments.putBoolean("already_in_campaign", alreadyInCampaign);
            arguments.putSerializable("campaign_tab_type", tabType);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Used with null by the static companion field.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
