/*
 * Converts the outcome of one add-media Retrofit call into one onEvent call on its listener, with
 * the HTTP status. A transport failure is reported as a ResultFailure with status 0, and a 2xx
 * body is passed on directly. A non-2xx error body is parsed with Gson into a BaseResponse and
 * passed on with its status. An empty or non-JSON error body, or a reply with no body, becomes a
 * ResultFailure that wraps a NullPointerException. OceCommandsApi.addToOce supplies an
 * AddMediaRetry as the listener.
 */
package app.oce;

import api2.ApiResponse;
import api2.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import logging.Logger2;

import okhttp3.ResponseBody;

import results.ResultCompat;
import results.ResultFailure;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddMediaCallback implements Callback<BaseResponse> {
    /**
     * May be null; the callback then only logs.
     */
    final ApiResponse.ResponseListener listener;

    public AddMediaCallback(ApiResponse.ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<BaseResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
        ApiResponse.ResponseListener responseListener = this.listener;
        if (responseListener != null) {
            ResultCompat.ResultCompanion companion = ResultCompat.Companion;
            // Status 0 is used because no HTTP reply was received.
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(t)), 0);
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int code = response.code();
        // Non-null only for a 2xx reply with content; a non-2xx reply leaves this null and fills
        // errorBody().
        BaseResponse body = response.body();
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
                // The body is consumed by string(), so this single read is the only chance to
                // parse it.
                fromJson = new Gson().fromJson(errorBody.string(), new AddMediaTypeToken().getType());
            } catch (IOException e) {
                // An IOException while reading escapes onResponse unchanged, and the listener
                // receives nothing for this response.
                throw rethrow(e);
            } catch (JsonParseException e) {
                // A non-JSON error body is treated like an empty one.
                fromJson = null;
            }
            // An empty error body makes Gson return null; the listener then gets a failure with the
            // real status code.
            if (fromJson == null) {
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- empty error body; status=" + code);
                if (responseListener != null) {
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(new NullPointerException("Response body is null"))), code);
                }
                return;
            }
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(it.strin…: TypeToken<T>() {}.type)");
            // The parse target is BaseResponse itself, so this cast holds for any non-null result.
            // A 400 reply with a JSON error body reaches the listener as that BaseResponse with
            // status 400.
            BaseResponse baseResponse = (BaseResponse) fromJson;
            Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + code);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(baseResponse), code);
                return;
            }
            return;
        }
        // Reached when both body and error body are absent, as with a 204 reply.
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
        // The unchecked cast to the erased T lets a checked exception pass through undeclared;
        // returning RuntimeException lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
