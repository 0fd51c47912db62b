/*
 * Wraps the caller's listener for a get-task request and keeps the task id so the request can be
 * sent again. Each event passes the response, or null for a failure, to
 * RetrofitAPI.checkRetrofitResponse, with a lambda that calls OceCommandsApi.getOceTask again. The
 * caller gets the result only when the check reports complete.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.RetrofitAPI;

import api.response2.GetOceTasksResponse;

import results.ResultCompat;

import app.api.OceApi;

public final class TaskRetry implements ApiResponse.ResponseListener<GetOceTasksResponse> {
    final OceApi api;
    final Context context;
    final ApiResponse.ResponseListener<GetOceTasksResponse> listener;
    final String taskId;

    TaskRetry(Context context, ApiResponse.ResponseListener<GetOceTasksResponse> responseListener, OceApi oceApi, String taskId) {
        this.context = context;
        this.listener = responseListener;
        this.api = oceApi;
        this.taskId = taskId;
    }

    @Override // api2.ApiResponse.ResponseListener
    public void onEvent(Object result, int i) {
        GetOceTasksResponse getOceTasksResponse = null;
        // A failure maps to null; any other result is the response itself.
        if (!ResultCompat.isFailure(result)) {
            getOceTasksResponse = (GetOceTasksResponse) result;
        }
        // The lambda passes the outer listener, so a resend builds a new TaskRetry. When the check
        // is not complete, nothing goes on from here.
        if (RetrofitAPI.Companion.checkRetrofitResponse(this.context, getOceTasksResponse, () -> OceCommandsApi.instance.getOceTask(this.context, this.api, this.taskId, this.listener)).isComplete()) {
            ApiResponse.ResponseListener<GetOceTasksResponse> responseListener = this.listener;
            if (responseListener != null) {
                // The original result and status are forwarded unchanged.
                responseListener.onEvent(result, i);
            }
        }
    }
}
