/*
 * Converts the outcome of one add-connection Retrofit call into a single onEvent call on its
 * listener, passing the HTTP status along. A transport failure gives a ResultFailure with status
 * 0, and a 2xx body is passed on as is. An error body is parsed with Gson into the same response
 * type and passed on as a BaseResponse. An empty or non-JSON error body, or no body at all,
 * becomes a ResultFailure that wraps a NullPointerException. OceCommandsApi.addOceConnection
 * supplies an AddConnectionRetry as the listener.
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

import api.response2.AddOceConnectionResponse;

import results.ResultCompat;
import results.ResultFailure;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddConnectionCallback implements Callback<AddOceConnectionResponse> {
    /**
     * May be null; every path still logs but then sends no event.
     */
    final ApiResponse.ResponseListener listener;

    public AddConnectionCallback(ApiResponse.ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<AddOceConnectionResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
        ApiResponse.ResponseListener responseListener = this.listener;
        if (responseListener != null) {
            ResultCompat.ResultCompanion companion = ResultCompat.Companion;
            // No HTTP response exists on this path, so 0 is sent as the status.
            responseListener.onEvent(ResultCompat.of(ResultFailure.create(t)), 0);
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<AddOceConnectionResponse> call, Response<AddOceConnectionResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int code = response.code();
        // Retrofit fills body() only for a 2xx reply that has content; a non-2xx reply comes
        // through errorBody() instead.
        AddOceConnectionResponse body = response.body();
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
                // string() reads the whole body and closes it, so it can be read only once.
                fromJson = new Gson().fromJson(errorBody.string(), new AddConnectionTypeToken().getType());
            } catch (IOException e) {
                // The IOException leaves onResponse unchanged, and no event is sent for this
                // response.
                throw rethrow(e);
            } catch (JsonParseException e) {
                // A non-JSON error body is treated like an empty one.
                fromJson = null;
            }
            // Gson returns null for an empty error body; the listener then gets a failure that keeps
            // the real status code.
            if (fromJson == null) {
                Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- empty error body; status=" + code);
                if (responseListener != null) {
                    responseListener.onEvent(ResultCompat.of(ResultFailure.create(new NullPointerException("Error body is empty"))), code);
                }
                return;
            }
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(it.strin…: TypeToken<T>() {}.type)");
            // The cast needs AddOceConnectionResponse to be a BaseResponse. A 401 reply with a
            // JSON error body therefore reaches the listener as a parsed response with status 401,
            // wrapped the same way as a success body.
            BaseResponse baseResponse = (BaseResponse) fromJson;
            Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + code);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(baseResponse), code);
                return;
            }
            return;
        }
        // Reached when there is neither a body nor an error body, for example a 204 reply.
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
        // T is erased, so the original throwable is thrown unchanged while the compiler treats it
        // as unchecked; the RuntimeException return type lets callers write throw rethrow(e) so
        // the branch counts as ending.
        throw (T) thrown;
    }
}
