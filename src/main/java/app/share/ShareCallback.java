/*
 * Retrofit callback that turns every outcome of a presentation request into exactly one listener
 * event. Each event carries either a response object or a kotlin Result failure, plus the HTTP
 * status. A body is forwarded as is; otherwise the error body is parsed with Gson into the same
 * response type, and unreadable, empty or missing bodies and transport failures become failures.
 * When the listener is null, events are skipped and only the log line remains.
 */
package app.share;

import com.google.gson.Gson;

import api.response2.PresentationResponse;

import api2.ApiResponse;
import api2.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger2;

import kotlin.ResultKt;

import okhttp3.ResponseBody;

public final class ShareCallback implements Callback<PresentationResponse> {

    final ApiResponse.ResponseListener listener;

    public ShareCallback(final ApiResponse.ResponseListener rl) {
        listener = rl;
    }

    @Override
    public void onResponse(Call<PresentationResponse> call,
                  Response<PresentationResponse> response) {

        final BaseResponse baseResp;

        final int statusCode = response.code();

        // Retrofit fills body only for 2xx responses, so a non-null value here means a successful
        // status.
        final PresentationResponse response2 = response.body();
        if (response2 != null) {
            baseResp = response2;
            final ApiResponse.ResponseListener rl = listener;
            Logger2.info("RetrofitServiceWrapper",
                      "send: onResponse: success; status=" + statusCode);
            if (rl != null) {
                rl.onEvent(baseResp, statusCode);
            }
        }
        else {

            // Error statuses land here, for example a 400 whose body is JSON in the response's
            // shape; the parsed object is forwarded like a success so the receiver can read its
            // error.
            final ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                final ApiResponse.ResponseListener rl = listener;
                try {
                    // Reading the stream can throw IOException, and malformed JSON makes Gson
                    // throw a RuntimeException; both become a failure event and stop processing.
                    baseResp = (BaseResponse) new Gson().fromJson(errorBody.string(),
                                                            (new GsonResponseType()).getType());
                } catch (java.io.IOException | RuntimeException e) {
                    Logger2.warn("RetrofitServiceWrapper",
                              "send: onResponse: unreadable error body; status=" + statusCode);
                    if (rl != null) {
                        rl.onEvent(ResultKt.createFailure(e), statusCode);
                    }
                    return;
                }
                // Gson returns null for an empty string, so a blank error body is reported as a
                // failure rather than forwarded.
                if (baseResp == null) {
                    Logger2.warn("RetrofitServiceWrapper",
                              "send: onResponse: failed -- empty error body; status=" + statusCode);
                    if (rl != null) {
                        rl.onEvent(ResultKt.createFailure(new NullPointerException("Error body is empty")), statusCode);
                    }
                    return;
                }
                Logger2.info("RetrofitServiceWrapper",
                          "send: onResponse: error=" + baseResp.getError() + "; status=" + statusCode);

                if (rl != null) {
                    rl.onEvent(baseResp, statusCode);
                }
            }
            else {

                Logger2.warn("RetrofitServiceWrapper",
                          "send: onResponse: failed -- no body; status=" + statusCode);

                final Exception bodyNull = new NullPointerException("Response body is null");
                final ApiResponse.ResponseListener rl = listener;
                if (rl != null) {
                    rl.onEvent(ResultKt.createFailure(bodyNull), statusCode);
                }
            }
        }

    }

    @Override
    public void onFailure(Call<PresentationResponse> call,
                  Throwable t) {

        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);

        final ApiResponse.ResponseListener rl = listener;
        if (rl != null) {
            // No HTTP response exists on a transport failure, so the status passed is 0.
            rl.onEvent(ResultKt.createFailure(t), 0);
        }
    }

}
