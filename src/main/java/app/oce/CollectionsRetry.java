package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.GetOceCollectionsResponse;

import results.ResultCompat;

import app.api.OceApi;

/**
 * Wraps the caller's listener. Failure results are checked as null, and the listener hears only
 * when the check reports complete.
 */
public final class CollectionsRetry implements ApiResponse.ResponseListener<GetOceCollectionsResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<GetOceCollectionsResponse> listener;
    final String repositoryId;

    CollectionsRetry(Context context, ApiResponse.ResponseListener<GetOceCollectionsResponse> responseListener, OceApi oceApi, String repositoryId) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.repositoryId = repositoryId;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        GetOceCollectionsResponse getOceCollectionsResponse = null;
        if (!ResultCompat.isFailure(result)) {
            getOceCollectionsResponse = (GetOceCollectionsResponse) result;
        }
        // The resend passes the original listener and repositoryId, so wrappers never nest.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, getOceCollectionsResponse, () -> OceCommandsApi.instance.getOceCollections(this.context, this.api, this.repositoryId, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<GetOceCollectionsResponse> responseListener = this.listener;
            if (responseListener != null) {
                responseListener.onEvent(result, i);
            }
        }
    }
}
