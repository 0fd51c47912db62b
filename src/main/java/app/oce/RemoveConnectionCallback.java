/*
 * Converts the outcome of one remove-connection Retrofit call into a single onEvent call on its
 * listener, along with the HTTP status. A transport failure becomes a ResultFailure with status 0,
 * and a 2xx body is sent directly. An error body is parsed with Gson into a BaseResponse and sent
 * with its status. Non-JSON text becomes a failure that carries the parse exception, while an
 * empty error body, or a reply with no body, wraps a NullPointerException.
 * OceCommandsApi.removeOceConnection supplies a RemoveConnectionRetry as the listener.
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

public final class RemoveConnectionCallback implements Callback<BaseResponse> {
    /**
     * May be null; each branch then logs and sends nothing.
     */
    final ApiResponse.ResponseListener listener;

    public RemoveConnectionCallback(ApiResponse.ResponseListener responseListener) {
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
            // No HTTP reply arrived, so the status is 0.
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(t)), 0);
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int code = response.code();
        // Set only for a 2xx reply with content; other codes are read through errorBody().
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
                fromJson = new Gson().fromJson(errorBody.string(), new RemoveConnectionTypeToken().getType());
            } catch (IOException e) {
                // A read error is not sent as an event; it leaves onResponse unchanged.
                throw rethrow(e);
            } catch (JsonParseException e) {
                // The parse exception itself becomes the failure, with the real status, so a 500
                // HTML page yields a parse failure with status 500.
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- error body is not JSON; status=" + code);
                if (responseListener != null) {
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(e)), code);
                }
                return;
            }
            // An empty error body makes Gson return null; that goes to the listener as a failure.
            if (fromJson == null) {
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- empty error body; status=" + code);
                if (responseListener != null) {
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(new NullPointerException("Error body is empty"))), code);
                }
                return;
            }
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(it.strin…: TypeToken<T>() {}.type)");
            // The target type is BaseResponse itself, so the cast holds for any non-null parse; a
            // 409 reply with a JSON error body arrives as that object with status 409.
            BaseResponse baseResponse = (BaseResponse) fromJson;
            Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + code);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(baseResponse), code);
                return;
            }
            return;
        }
        // Neither body nor error body exists, as with a 204 reply.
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
        // T is erased, so the throwable is thrown unchanged while the compiler sees it as
        // unchecked; the RuntimeException return allows throw rethrow(e).
        throw (T) thrown;
    }
}
