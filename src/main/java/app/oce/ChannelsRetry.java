/*
 * Wraps the caller's listener for a get-channels request and keeps the repository id so the
 * request can be sent again. Each event passes the response, or null for a failure, to
 * RetrofitAPI.checkRetrofitResponse, along with a lambda that calls OceCommandsApi.getOceChannels
 * again. The result reaches the caller only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.GetOceChannelsResponse;

import results.ResultCompat;

import app.api.OceApi;

public final class ChannelsRetry implements ApiResponse.ResponseListener<GetOceChannelsResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<GetOceChannelsResponse> listener;
    final String repositoryId;

    ChannelsRetry(Context context, ApiResponse.ResponseListener<GetOceChannelsResponse> responseListener, OceApi oceApi, String repositoryId) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.repositoryId = repositoryId;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        GetOceChannelsResponse getOceChannelsResponse = null;
        // A failure becomes null; any other result is used directly as the response.
        if (!ResultCompat.isFailure(result)) {
            getOceChannelsResponse = (GetOceChannelsResponse) result;
        }
        // The lambda passes the outer listener, so the resent request gets a new ChannelsRetry.
        // When the check is not complete, nothing is forwarded.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, getOceChannelsResponse, () -> OceCommandsApi.instance.getOceChannels(this.context, this.api, this.repositoryId, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<GetOceChannelsResponse> responseListener = this.listener;
            if (responseListener != null) {
                // The caller sees the original result and status unchanged.
                responseListener.onEvent(result, i);
            }
        }
    }
}
