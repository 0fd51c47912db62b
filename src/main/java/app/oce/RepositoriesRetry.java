/*
 * Wraps the caller's listener for a get-repositories request and keeps the context and API so it
 * can be sent again. Each event passes the response, or null for a failure, to
 * RetrofitAPI.checkRetrofitResponse, with a lambda that calls OceCommandsApi.getOceRepositories
 * again. The caller receives the result only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.GetOceRepositoriesResponse;

import results.ResultCompat;

import app.api.OceApi;

public final class RepositoriesRetry implements ApiResponse.ResponseListener<GetOceRepositoriesResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<GetOceRepositoriesResponse> listener;

    RepositoriesRetry(Context context, ApiResponse.ResponseListener<GetOceRepositoriesResponse> responseListener, OceApi oceApi) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        GetOceRepositoriesResponse getOceRepositoriesResponse = null;
        // A failure gives null; otherwise the result is the response object.
        if (!ResultCompat.isFailure(result)) {
            getOceRepositoriesResponse = (GetOceRepositoriesResponse) result;
        }
        // The outer listener is passed to the resend, so it gets a new RepositoriesRetry. When the
        // check is not complete, nothing is forwarded.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, getOceRepositoriesResponse, () -> OceCommandsApi.instance.getOceRepositories(this.context, this.api, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<GetOceRepositoriesResponse> responseListener = this.listener;
            if (responseListener != null) {
                // The original result and status are passed on unchanged.
                responseListener.onEvent(result, i);
            }
        }
    }
}
