/*
 * Wraps the caller's listener for a task-retry request and keeps the task id so the request can be
 * sent again. Each event passes the response, or null for a failure, to
 * RetrofitAPI.checkRetrofitResponse, with a lambda that calls OceCommandsApi.retryOceTask again.
 * The result reaches the caller only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.BaseResponse;
import api2.RetrofitAPI;

import results.ResultCompat;

import app.api.OceApi;

public final class RetryTaskRetry implements ApiResponse.ResponseListener<BaseResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<BaseResponse> listener;
    final String taskId;

    RetryTaskRetry(Context context, ApiResponse.ResponseListener<BaseResponse> responseListener, OceApi oceApi, String taskId) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.taskId = taskId;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        BaseResponse baseResponse = null;
        // A failure leaves the response null; any other result is cast to BaseResponse.
        if (!ResultCompat.isFailure(result)) {
            baseResponse = (BaseResponse) result;
        }
        // The resend gets the outer listener and so a new RetryTaskRetry. When the check is not
        // complete, nothing is forwarded.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, baseResponse, () -> OceCommandsApi.instance.retryOceTask(this.context, this.api, this.taskId, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<BaseResponse> responseListener = this.listener;
            if (responseListener != null) {
                // Result and status pass through unchanged.
                responseListener.onEvent(result, i);
            }
        }
    }
}
