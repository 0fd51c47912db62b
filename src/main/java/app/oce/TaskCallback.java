/*
 * Converts the outcome of one get-task Retrofit call into a single onEvent call on its listener,
 * with the HTTP status. A transport failure becomes a ResultFailure with status 0, and a 2xx body
 * is sent directly. An error body is parsed with Gson into GetOceTasksResponse and sent as a
 * BaseResponse. A read error or any unchecked parse error becomes a failure that carries that
 * exception, while an empty error body, or a reply with no body, wraps a NullPointerException.
 * OceCommandsApi.getOceTask supplies a TaskRetry as the listener.
 */
package app.oce;

import api2.ApiResponse;
import api2.BaseResponse;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import logging.Logger2;

import okhttp3.ResponseBody;

import api.response2.GetOceTasksResponse;

import results.ResultCompat;
import results.ResultFailure;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit outcome into one listener event, unless the listener is null.
 */
public final class TaskCallback implements Callback<GetOceTasksResponse> {
    /**
     * May be null; each branch then only logs.
     */
    final ApiResponse.ResponseListener listener;

    public TaskCallback(ApiResponse.ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<GetOceTasksResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
        ApiResponse.ResponseListener responseListener = this.listener;
        if (responseListener != null) {
            ResultCompat.ResultCompanion companion = ResultCompat.Companion;
            // No HTTP reply exists here, so the status is 0.
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(t)), 0);
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<GetOceTasksResponse> call, Response<GetOceTasksResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int code = response.code();
        // Non-null only for a 2xx reply with content; other codes fill errorBody().
        GetOceTasksResponse body = response.body();
        if (body != null) {
            ApiResponse.ResponseListener responseListener = this.listener;
            Logger2.info("RetrofitServiceWrapper", "send: onResponse: success; status=" + code);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(body), code);
                return;
            }
            return;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            ApiResponse.ResponseListener responseListener = this.listener;
            Object fromJson;
            try {
                // string() reads and closes the body, so it can be read only once. A read or parse
                // error is sent to the listener as a failure.
                fromJson = new Gson().fromJson(errorBody.string(), new TaskTypeToken().getType());
            } catch (IOException | RuntimeException e) {
                // RuntimeException covers Gson's JsonParseException and other unchecked parse
                // errors, so a 502 HTML page arrives as a failure with status 502.
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: unreadable error body; status=" + code);
                if (responseListener != null) {
                    // The caught exception goes to the listener itself, with the real status.
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(e)), code);
                }
                return;
            }
            // Gson returns null for an empty error body, which is sent as a failure.
            if (fromJson == null) {
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: empty error body; status=" + code);
                if (responseListener != null) {
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(new NullPointerException("Error body is empty"))), code);
                }
                return;
            }
            // The cast needs GetOceTasksResponse to be a BaseResponse; a 404 reply with a JSON
            // error body arrives as that object with status 404.
            BaseResponse baseResponse = (BaseResponse) fromJson;
            Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + code);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(baseResponse), code);
                return;
            }
            return;
        }
        // Reached with neither body nor error body, for example a 204 reply.
        Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- no body; status=" + code);
        NullPointerException nullPointerException = new NullPointerException("Response body is null");
        ApiResponse.ResponseListener responseListener = this.listener;
        if (responseListener != null) {
            ResultCompat.ResultCompanion companion = ResultCompat.Companion;
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(nullPointerException)), code);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the throwable unchanged while the compiler treats it as
        // unchecked; the RuntimeException return allows throw rethrow(e).
        throw (T) thrown;
    }
}
