/*
 * Converts the outcome of one get-repositories Retrofit call into a single onEvent call on its
 * listener, with the HTTP status. A transport failure becomes a ResultFailure with status 0, and a
 * 2xx body is sent directly. An error body is parsed with Gson into GetOceRepositoriesResponse and
 * sent as a BaseResponse. An empty or unreadable error body becomes a failure: the caught
 * exception if there was one, otherwise a NullPointerException. OceCommandsApi.getOceRepositories
 * supplies a RepositoriesRetry as the listener.
 */
package app.oce;

import api2.ApiResponse;
import api2.BaseResponse;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import logging.Logger2;

import okhttp3.ResponseBody;

import api.response2.GetOceRepositoriesResponse;

import results.ResultCompat;
import results.ResultFailure;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit outcome into one listener event, unless the listener is null.
 */
public final class RepositoriesCallback implements Callback<GetOceRepositoriesResponse> {
    /**
     * May be null; each path still logs.
     */
    final ApiResponse.ResponseListener listener;

    public RepositoriesCallback(ApiResponse.ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<GetOceRepositoriesResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
        ApiResponse.ResponseListener responseListener = this.listener;
        if (responseListener != null) {
            ResultCompat.ResultCompanion companion = ResultCompat.Companion;
            // Status 0 marks that no HTTP reply was received.
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(t)), 0);
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<GetOceRepositoriesResponse> call, Response<GetOceRepositoriesResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int code = response.code();
        // Non-null only for a 2xx reply with content; other codes fill errorBody() instead.
        GetOceRepositoriesResponse body = response.body();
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
            // Both start null, so the single null check below covers an empty body as well as a
            // failed read or parse.
            Object fromJson = null;
            Throwable parseError = null;
            try {
                // string() consumes and closes the body, so it can be read only once.
                fromJson = new Gson().fromJson(errorBody.string(), new RepositoriesTypeToken().getType());
            } catch (IOException | RuntimeException e) {
                parseError = e;
            }
            // An empty or unreadable error body is reported as a failure with the real status code.
            if (fromJson == null) {
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: unreadable error body; status=" + code);
                if (responseListener != null) {
                    // A caught exception wins over the generic one. A 502 HTML page yields the
                    // parse exception with status 502, and only a truly empty body gets the
                    // NullPointerException.
                    Throwable failure = parseError != null ? parseError : new NullPointerException("Error body is empty");
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(failure)), code);
                }
                return;
            }
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(it.strin…: TypeToken<T>() {}.type)");
            // The cast needs GetOceRepositoriesResponse to be a BaseResponse; a 401 reply with a
            // JSON error body arrives as that object with status 401.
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
        // The erased cast lets any throwable pass through undeclared; the RuntimeException return
        // type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
