/*
 * Sends a join request for a campaign code and turns the server's reply into calls on the
 * listener. The owning fragment is held weakly and supplies the context for request parameters and
 * error messages; if it is gone when joinCampaign starts, onJoinError is reported and nothing is
 * sent. Each listener call is skipped while no listener is set. A failed reply goes first to
 * errorHandler, which receives a retry action that reruns joinCampaign with the same code and
 * campaign.
 */
package app.campaign.join;

import androidx.fragment.app.Fragment;

import api2.ApiUtils;
import api2.RetrofitAPI;

import analytics2.Analytics;

import app.campaign.api.CampaignApi;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import feedback.InfoPresenter;
import feedback.Message2;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Handles network requests for joining a campaign. Listener provides callbacks.
 */
public final class CampaignJoiner {

    private final String tag = "CampaignJoiner";
    /**
     * Weak so the queued network callback does not keep the fragment reachable; each use re-reads
     * it and copes with null.
     */
    private final WeakReference<Fragment> ownerRef;
    /**
     * Serves twice: it builds the CampaignApi service and it judges failed replies in onResponse.
     */
    private final RetrofitAPI errorHandler;
    private final CampaignApi api;
    private JoinResultListener listener;

    /**
     * On a failed reply, onInvalidCode or onProjectFull is followed by onJoinError;
     * onAlreadyJoined is called on every successful join, with the flag saying whether the user
     * was already a member.
     */
    public interface JoinResultListener {
        void onAddedToWaitlist();
        void onInvalidCode();
        void onAlreadyJoined(Campaign campaign, boolean alreadyJoined);
        void onProjectFull(Campaign campaign);
        void onJoinError();
    }

    /**
     * The owner must be attached here, since requireContext throws otherwise.
     */
    public CampaignJoiner(Fragment owner) {
        ownerRef = new WeakReference<>(owner);
        errorHandler = new RetrofitAPI(owner.requireContext());
        api = errorHandler.createService(CampaignApi.class);
    }

    public void setListener(JoinResultListener listener) {
        this.listener = listener;
    }

    /**
     * Call to initiate campaign join request.
     */
    public void joinCampaign(final String code, final Campaign campaign) {
        // The fragment may have been released since construction, in which case no request can be
        // built.
        final Fragment owner = ownerRef.get();
        if (owner == null) {
            if (listener != null) {
                listener.onJoinError();
            }
            return;
        }

        JSONObject json = ApiUtils.getStandardParams(owner.requireContext());
        // A failed put is only logged, and the request is still sent without the version field.
        try {
            json.put("v", 2);
        } catch (JSONException e) {
            Logger2.error(tag, "joinCampaign: JSONException", e);
        }

        // Asynchronous; the listener in use is the one set when the reply arrives, not when the
        // call was made.
        api.joinCampaign(code, json.toString()).enqueue(new Callback<JoinCampaignResponse>() {
            @Override
            public void onResponse(
                    Call<JoinCampaignResponse> call,
                    Response<JoinCampaignResponse> r) {

                // Non-2xx HTTP status: a generic message, then onJoinError.
                if (!r.isSuccessful()) {
                    Logger2.info(tag, "joinCampaign: !r.isSuccessful(): " + r.errorBody());
                    showErrorMessage(R.string.problem_joining_campaign);
                    if (listener != null) listener.onJoinError();
                    return;
                }
                JoinCampaignResponse response = r.body();
                if (response == null || !response.getSuccess()) {
                    // A missing body or error becomes the literal text "null", which matches
                    // neither string below and so takes the generic-message path.
                    String errorMsg = (response == null || response.getError() == null) ? "null" : response.getError();
                    Logger2.info(tag, "joinCampaign: !response.isSuccess(): " + errorMsg);
                    // When the handler's result is not complete, this reply ends with no listener
                    // call; the lambda it gets reruns the same join if invoked.
                    if(!errorHandler.checkRetrofitResponse(errorMsg, () -> retryJoin(CampaignJoiner.this, code, campaign)).isComplete()){
                        return;
                    }

                    // For example "Invalid code" gives onInvalidCode then onJoinError, "Project
                    // uploaders full" gives onProjectFull then onJoinError, and any other text
                    // shows the generic message then onJoinError.
                    if ("Invalid code".equals(errorMsg)) {
                        if (listener != null) {
                            listener.onInvalidCode();
                        }
                    } else {
                        if("Project uploaders full".equals(errorMsg)){
                            if(listener != null){
                                listener.onProjectFull(campaign);
                            }
                        }else {
                            showErrorMessage(R.string.problem_joining_campaign);
                        }
                    }
                    if (listener != null) listener.onJoinError();

                } else if (response.isAddedToWaitlist()) {
                    // Checked before the joined branch, so a waitlisted reply never reaches
                    // onAlreadyJoined.
                    Logger2.info(tag, "joinCampaign: added to waitlist");
                    if (listener != null) listener.onAddedToWaitlist();

                } else {
                    final Campaign joinedCampaign = response.getCampaign();
                    final boolean alreadyJoined = response.isAlreadyJoined();
                    Logger2.info(tag, "joinCampaign: success: alreadyJoined: " + alreadyJoined);
                    // Called for new and repeat joins alike; the flag tells them apart.
                    if (listener != null) listener.onAlreadyJoined(joinedCampaign, alreadyJoined);

                    Fragment fragment = ownerRef.get();
                    // Analytics are skipped if the fragment was released or detached during the request.
                    if(fragment != null && fragment.isAdded()) {
                        Analytics.Companion.getInstance(fragment.requireContext()).trackWithLabel(
                                fragment.getString(R.string.ga_category_player),
                                fragment.getString(R.string.ga_action_campaign_joined), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<JoinCampaignResponse> call, Throwable t) {
                Logger2.warn(tag, "joinCampaign: onFailure", t);
                showErrorMessage(R.string.problem_joining_campaign);
                if (listener != null) listener.onJoinError();
            }
        });
    }

    /**
     * Static, so the retry lambda calls through the joiner it is handed.
     */
    private static void retryJoin(CampaignJoiner joiner, final String code, final Campaign campaign){
        joiner.joinCampaign(code, campaign);
    }

    private void showErrorMessage(int errorMessage) {
        // With no fragment the message is dropped silently.
        Fragment f = ownerRef.get();
        if(f == null){
            return;
        }
        InfoPresenter.presentForFragmentById(f, errorMessage, Message2.MessageLevel.INFO_PROMINENT);
    }
}
