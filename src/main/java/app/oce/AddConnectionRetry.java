/*
 * Sits between AddConnectionCallback and the caller's listener for an add-connection request,
 * keeping every argument of that request so it can be sent again. Each event passes the response,
 * or null for a failure, to RetrofitAPI.checkRetrofitResponse with a lambda that calls
 * OceCommandsApi.addOceConnection with the saved arguments. The original result and status are
 * forwarded only when that check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.AddOceConnectionResponse;

import results.ResultCompat;

import app.api.OceApi;

public final class AddConnectionRetry implements ApiResponse.ResponseListener<AddOceConnectionResponse> {
    final String accessToken;
    final OceApi api;
    final Context context;
    final int expiresIn;
    final ApiResponse.ResponseListener<AddOceConnectionResponse> listener;
    final String refreshToken;
    final String serviceUrl;

    AddConnectionRetry(Context context, ApiResponse.ResponseListener<AddOceConnectionResponse> responseListener, OceApi oceApi, String serviceUrl, String accessToken, String refreshToken, int expiresIn) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.serviceUrl = serviceUrl;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        AddOceConnectionResponse addOceConnectionResponse = null;
        // A failure leaves the response null; any other result is treated as the response object
        // itself.
        if (!ResultCompat.isFailure(result)) {
            addOceConnectionResponse = (AddOceConnectionResponse) result;
        }
        // The lambda passes the caller's listener, not this object, so a resent request builds a
        // fresh AddConnectionRetry around it. When the check is not complete, nothing is forwarded
        // from here.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, addOceConnectionResponse, () -> OceCommandsApi.instance.addOceConnection(this.context, this.api, this.serviceUrl, this.accessToken, this.refreshToken, this.expiresIn, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<AddOceConnectionResponse> responseListener = this.listener;
            if (responseListener != null) {
                // The result goes on untouched, failure or not, with the same status, such as 0
                // after a transport failure.
                responseListener.onEvent(result, i);
            }
        }
    }
}
