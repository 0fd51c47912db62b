/*
 * Wraps the caller's listener for a get-connection request, which needs no arguments beyond the
 * context and API. Each event passes the response, or null for a failure, to
 * RetrofitAPI.checkRetrofitResponse, with a lambda that calls OceCommandsApi.getOceConnection
 * again. The result is forwarded only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.GetOceConnectionResponse;

import results.ResultCompat;

import app.api.OceApi;

public final class ConnectionRetry implements ApiResponse.ResponseListener<GetOceConnectionResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<GetOceConnectionResponse> listener;

    ConnectionRetry(Context context, ApiResponse.ResponseListener<GetOceConnectionResponse> responseListener, OceApi oceApi) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        GetOceConnectionResponse getOceConnectionResponse = null;
        // A failure yields a null response; otherwise the result is the response itself.
        if (!ResultCompat.isFailure(result)) {
            getOceConnectionResponse = (GetOceConnectionResponse) result;
        }
        // The resend lambda hands over the outer listener, so a new ConnectionRetry is created for
        // it. When the check is not complete, nothing goes on.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, getOceConnectionResponse, () -> OceCommandsApi.instance.getOceConnection(this.context, this.api, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<GetOceConnectionResponse> responseListener = this.listener;
            if (responseListener != null) {
                // Forwards the unchanged result and status.
                responseListener.onEvent(result, i);
            }
        }
    }
}
