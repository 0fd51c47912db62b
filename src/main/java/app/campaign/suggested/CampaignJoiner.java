/*
 * Starts an asynchronous server copy of a suggested campaign and reports the result to one
 * optional CampaignJoinListener. The constructor builds a RetrofitAPI from the context and a
 * SuggestedCampaignApi service from it. copyCampaign tracks a start event, posts the standard
 * request parameters, and inside the Retrofit callback picks among onCampaignCopied,
 * onMaxCampaignsReached and onCopyFailed, or passes the error to the API client with a retry
 * action. The context is held weakly, so each step that needs it re-reads the reference and treats
 * a cleared one as a failure or skips the analytics.
 */
package app.campaign.suggested;

import android.content.Context;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import app.campaign3.CampaignWrapper;

import api2.RetrofitAPI;

import api2.ApiUtils;

import analytics2.Analytics;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CampaignJoiner {

    public static final Companion Companion = new Companion();

    /**
     * Weak so a pending request does not keep the context alive; copyCampaign and the success
     * branch both check it for null before use.
     */
    private final WeakReference<Context> contextRef;
    private final RetrofitAPI apiClient;
    private final SuggestedCampaignApi campaignApi;
    /**
     * Read when each callback runs, not captured when the request starts, so whatever listener is
     * set at that moment is notified; null means outcomes are dropped.
     */
    private CampaignJoiner.CampaignJoinListener listener;


    /**
     * Each call enqueues one new request; the retry path calls this method again, so the start
     * event is tracked again and a fresh request is sent.
     */
    public final void copyCampaign(SuggestedCampaign campaign) {
        Context context = (Context)this.contextRef.get();
        // With a cleared context, the listener gets onCopyFailed synchronously and no request is
        // made.
        if (context == null) {
            CampaignJoiner.CampaignJoinListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onCopyFailed();
            }

        } else {
            Analytics analytics = Analytics.Companion.getInstance(context);
            String category = context.getString(R.string.ga_category_player);
            String action = context.getString(R.string.ga_action_campaign_creation_started);
            analytics.trackEvent(category, action);
            // The standard parameters travel as a JSON string in the json query parameter of the
            // POST.
            JSONObject json = ApiUtils.getStandardParams(context);
            SuggestedCampaignApi api = this.campaignApi;
            String campaignId = campaign.getCampaignId();
            String params = json.toString();
            api.copyCampaign(campaignId, params).enqueue(new Callback<CampaignWrapper>() {
                private void retryCopy(CampaignJoiner joiner,
                                       SuggestedCampaign campaignToCopy) {
                    joiner.copyCampaign(campaignToCopy);
                }

                @Override
                public void onFailure(Call<CampaignWrapper> call,
                              Throwable t) {
                    Logger2.warn("CampaignJoiner", "copyCampaign: onFailure", t);
                    CampaignJoiner.CampaignJoinListener currentListener = CampaignJoiner.this.listener;
                    if (currentListener != null) {
                        currentListener.onCopyFailed();
                    }

                }

                @Override
                public void onResponse(Call<CampaignWrapper> call,
                              Response<CampaignWrapper> r) {
                    // HTTP-level failure: the error body is logged and the copy is reported failed
                    // without consulting the retry logic below.
                    if (!r.isSuccessful()) {
                        Logger2
                                .info("CampaignJoiner", "copyCampaign: !r.isSuccessful(): " + r.errorBody());
                        CampaignJoiner.CampaignJoinListener currentListener = CampaignJoiner.this.listener;
                        if (currentListener != null) {
                            currentListener.onCopyFailed();
                        }

                    } else {
                        CampaignWrapper wrapper = r.body();
                        if (wrapper != null) {
                            Boolean success = wrapper.getSuccess();
                            // A body whose success flag is null throws NullPointerException here
                            // instead of reaching the error path.
                            Objects.requireNonNull(success);
                            if (success) {
                                Campaign copied = wrapper.getCampaign();
                                Logger2.info("CampaignJoiner", "copyCampaign: success");
                                CampaignJoiner.CampaignJoinListener currentListener = CampaignJoiner.this.listener;
                                if (currentListener != null) {
                                    Objects.requireNonNull(copied);
                                    currentListener.onCampaignCopied(copied);
                                }

                                // Re-read because the context may have been cleared while the
                                // request was pending; then the created event is simply not
                                // tracked.
                                Context innerContext = (Context)CampaignJoiner.this.contextRef.get();
                                if (innerContext != null) {
                                    Analytics innerAnalytics = Analytics.Companion.getInstance(innerContext);
                                    String innerCategory = innerContext.getString(R.string.ga_category_player);
                                    String res = innerContext.getString(R.string.ga_action_campaign_created);
                                    Objects.requireNonNull(copied);
                                    innerAnalytics.trackWithLabel(innerCategory, res, copied.getCampaignId());
                                }

                                // Skips the shared error handling below, which serves both a null
                                // body and success=false.
                                return;
                            }
                        }

                        // A missing error message becomes the literal string "null", so the log
                        // line and the comparison below have a value.
                        String it = wrapper != null ? wrapper.getError() : null;
                        String error = it != null ? it : "null";
                        Logger2.info("CampaignJoiner", "copyCampaign: !response.isSuccess(): " + error);
                        // The client gets the message and a retry action that re-runs copyCampaign
                        // for the same campaign; the listener hears from this response only when
                        // the returned result reports isComplete.
                        if (CampaignJoiner.this.apiClient.checkRetrofitResponse(error,
                                () -> retryCopy(CampaignJoiner.this, campaign)).isComplete()) {
                            // Exact, case-sensitive match on the server message; this branch
                            // passes back the original SuggestedCampaign rather than a copied
                            // Campaign.
                            if (Objects.equals(error, "Max campaigns reached")) {
                                CampaignJoiner.CampaignJoinListener currentListener = CampaignJoiner.this.listener;
                                if (currentListener != null) {
                                    currentListener.onMaxCampaignsReached(campaign);
                                }
                            } else {
                                CampaignJoiner.CampaignJoinListener currentListener = CampaignJoiner.this.listener;
                                if (currentListener != null) {
                                    currentListener.onCopyFailed();
                                }
                            }
                        }

                    }
                }
            });
        }
    }

    public final void setListener(CampaignJoiner.CampaignJoinListener listener) {
        this.listener = listener;
    }

    /**
     * One service per joiner; every copy from this instance uses the same RetrofitAPI that later
     * judges error messages.
     */
    public CampaignJoiner(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.apiClient = new RetrofitAPI(context);
        this.campaignApi = (SuggestedCampaignApi)this.apiClient.createService(SuggestedCampaignApi.class);
    }

    /**
     * Has no members; the private constructor limits it to the single static instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }

    /**
     * Outcome callbacks for copyCampaign; at most one is invoked per response.
     */
    public interface CampaignJoinListener {

        void onCopyFailed();

        void onCampaignCopied(Campaign campaign);

        void onMaxCampaignsReached(SuggestedCampaign campaign);
    }
}
