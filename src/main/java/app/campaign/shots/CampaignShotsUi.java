/*
 * Loads a campaign's shots from the campaign shots endpoint on behalf of BaseShotsUi, using the
 * Activity both to post work to the UI thread and to build the Retrofit service. fetchShots
 * enqueues getShotsCall with the standard request parameters and routes every outcome to either
 * onCuratedShotsReceived or onShotsError. getCacheKey and getListType decide where the cached list
 * is stored and how Gson reads it back.
 */
package app.campaign.shots;

import android.app.Activity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.shots.Shot;

import api2.ApiUtils;
import api2.RetrofitAPI;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger2;

public abstract class CampaignShotsUi extends BaseShotsUi<Shot> {
    private static final String TAG = "CampaignShotsUi";

    private final Activity activity;
    private final RetrofitAPI helper;
    private final CampaignShotsApi api;

    /**
     * A TypeToken subclass keeps the generic List<? extends Shot> type available at runtime
     * despite erasure, so Gson can build Shot elements.
     */
    private static final class ShotListTypeToken extends TypeToken<List<? extends Shot>> { }

    public static final Companion companion2 = new Companion();
    public static final class Companion {
        private Companion() { }
    }

    public CampaignShotsUi(
            Activity activity,
            String campaignId,
            List<Permission> permissions,
            boolean dragEnabled,
            boolean actionMode,
            boolean editButtonOnly,
            boolean listButtonOnly,
            View headerView,
            boolean selectionEnabled,
            View footerView,
            int orientation) {
        super(
                activity,
                campaignId,
                permissions,
                dragEnabled,
                actionMode,
                editButtonOnly,
                listButtonOnly,
                headerView,
                selectionEnabled,
                footerView,
                orientation);

        this.activity = activity;

        // Kept as a field because fetchShots also uses it to judge API errors, not only to create
        // the service.
        helper = new RetrofitAPI(activity);
        api = helper.createService(CampaignShotsApi.class);
    }

    @Override
    protected void runOnUi(Runnable method) {
        // With no activity the work is dropped silently rather than run on the wrong thread.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(method);
    }

    @Override
    public void fetchShots() {
        Logger2.info(TAG, "getAPIShots");

        JSONObject json = ApiUtils.getStandardParams(getContext());

        api.getShotsCall(getCampaignId(), json.toString()).enqueue(new Callback<CampaignShotsResponse>() {
            @Override
            public void onResponse(Call<CampaignShotsResponse> call, Response<CampaignShotsResponse> r) {
                // Non-2xx HTTP status goes straight to the error path without consulting helper.
                if (!r.isSuccessful()) {
                    Logger2.info(TAG, "getAPIShots: !r.isSuccessful(): " + r.message());
                    onShotsError();
                    return;
                }

                CampaignShotsResponse response = r.body();
                // HTTP success alone is not enough; the body's own success flag must also be set.
                if (response != null && response.getSuccess()) {
                    Logger2.info(TAG, "getAPIShots: success");

                    List<Shot> shots = response.getShots();
                    // A missing list on success is reported as an error, as for curated shots.
                    if (shots == null) {
                        Logger2.info(TAG, "getAPIShots: null shots");
                        onShotsError();
                        return;
                    }
                    onCuratedShotsReceived(shots);
                    return;
                }

                // A missing body is logged as the text "null" and still passed on to helper.
                String error = response != null ? response.getError() : "null";
                Logger2.info(TAG, "getAPIShots: !response.isSuccess(): " + error);

                // onShotsError runs only when the returned result reports isComplete; the retry
                // callback handed over calls fetchShots again if it is invoked.
                if (helper.checkRetrofitResponse(error, getRetryCallback()).isComplete()) {
                    onShotsError();
                }
            }

            @Override
            public void onFailure(Call<CampaignShotsResponse> call, Throwable t) {
                // Network or conversion failures end in the error path without a retry.
                Logger2.warn(TAG, "getAPIShots: onFailure", t);
                onShotsError();
            }
        });
    }

    @NotNull
    @Override
    public String getCacheKey() {
        // A campaign id of 42 gives campaign_42_shots_v2.
        return "campaign_" + getCampaignId() + "_shots_v2";
    }

    @NotNull
    @Override
    public Type getListType() {
        // Builds a new token on each call; the resulting Type matches the list that
        // onCuratedShotsReceived writes to the cache.
        return new ShotListTypeToken().getType();
    }
}
