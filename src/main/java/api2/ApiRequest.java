/*
 * Sends one operation-style call and turns the reply into an ApiResult. run hands execute to a
 * shared thread pool and posts the outcome to the main thread. execute builds a new OkHttp client
 * per call: configured interceptors first, then the auth one. It posts the form and parses the
 * body as JSON. When a first attempt fails, it blocks on the RetrofitAPI recovery check and, on
 * RETRY, runs a copy marked isRetry once on the same thread. Failures that end the call are logged
 * through ApiUtils.
 */
package api2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.BuildersKt;

import logging.Logger2;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation-style request: the JSON names its "operation", and is POSTed as the form field "json" to
 * ApiConfig.baseUrl + "/" + operation, with the session sent by the auth interceptor.
 */
public class ApiRequest {

    private static final String TAG = "ApiRequest";
    /**
     * Shared by all requests; a cached pool makes threads on demand and reuses idle ones, so
     * concurrent run calls don't queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final JSONObject json;
    private final ApiMethod method;
    private final Context context;
    // True once the request is sent again after a session refresh, so it is refreshed only once.
    private final boolean isRetry;
    /**
     * Read on the main thread when the result arrives, so a callback set after run but before
     * completion is still used.
     */
    private ApiCallback callback;

    public ApiRequest(JSONObject json, ApiMethod method, Context context) {
        this(json, method, context, false);
    }

    /**
     * Matches the form Kotlin callers use for default arguments. When the bit with value 8 is set
     * in mask, isRetry was left out and becomes false whatever was passed. For example, mask 8
     * with true gives false, and mask 0 with true keeps true.
     */
    public ApiRequest(JSONObject json, ApiMethod method, Context context, boolean isRetry, int mask, DefaultConstructorMarker marker) {
        this(json, method, context, (mask & 8) != 0 ? false : isRetry);
    }

    private ApiRequest(JSONObject json, ApiMethod method, Context context, boolean isRetry) {
        this.json = json;
        this.method = method;
        // Keeps the application context when there is one, so a request running past an Activity's
        // end doesn't hold on to that Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.isRetry = isRetry;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public void setListener(ApiCallback listener) {
        this.callback = listener;
    }

    /**
     * Sends in the background; the callback gets the result on the main thread.
     */
    public void run() {
        executor.execute(() -> {
            ApiResult result = execute();
            // Posted to the main looper, so the callback always runs on the main thread, even when
            // execute returned null.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    // A null result reaches the callback as success false with a null response.
                    callback.onApiResult(method, result != null && result.isSuccess(), result != null ? result.getResponse() : null);
                }
            });
        });
    }

    /**
     * Sends and waits. Returns null when no response could be read.
     */
    public ApiResult execute() {
        String operation = json.optString("operation");
        // The operation picks the URL path and also stays inside the posted JSON.
        String url = ApiConfig.INSTANCE.getBaseUrl() + "/" + operation;
        Logger2.i(TAG, "execute: " + method + " " + operation);

        // Both timeouts use the RetrofitAPI default, in seconds. Interceptors run in the order
        // they are added, so the configured ones run ahead of the auth interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(RetrofitAPI.Companion.getDefaultTimeout(), TimeUnit.SECONDS)
                .readTimeout(RetrofitAPI.Companion.getDefaultTimeout(), TimeUnit.SECONDS);
        List<Interceptor> interceptors = ApiConfig.INSTANCE.getInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        RetrofitUtils.addAuthInterceptor(clientBuilder, context);

        // The whole JSON, operation included, travels as one urlencoded form field named json.
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().add("json", json.toString()).build())
                .build();

        JSONObject response;
        // try-with-resources closes the response, and its body with it, on every path, including
        // the early returns.
        try (Response httpResponse = clientBuilder.build().newCall(request).execute()) {
            ResponseBody body = httpResponse.body();
            // A missing body gives null rather than a failed ApiResult, so callers see it as no
            // response at all.
            if (body == null) {
                Logger2.w(TAG, "execute: " + operation + ": no body, HTTP " + httpResponse.code());
                return null;
            }
            // A body that isn't a JSON object throws JSONException, which is logged and turned
            // into null like a network error.
            response = new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            Logger2.w(TAG, "execute: " + operation + ": " + e);
            return null;
        }

        // A missing success key counts as failure.
        boolean success = response.optBoolean("success", false);
        // Only a first attempt asks for recovery. The copy runs with isRetry true, so a second
        // failure comes back as it is and the refresh can't loop.
        if (!success && !isRetry) {
            String error = response.has("error") ? response.optString("error") : null;
            // The recovery check gets only the error text, wrapped as a failed BaseResponse.
            BaseResponse baseResponse = new BaseResponse(false, error, null);
            RetrofitAPI.RetryOutcome outcome;
            try {
                // runBlocking holds this worker thread until the suspend check finishes. Together
                // with the blocking network call above, this is why execute must be called off the
                // main thread, as run does.
                outcome = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> RetrofitAPI.Companion.checkRetrofitResponse(context, baseResponse, cont));
            } catch (InterruptedException e) {
                Logger2.w(TAG, "execute: " + operation + ": interrupted");
                return null;
            }
            // Any outcome other than RETRY falls through and returns the original failure.
            if (outcome == RetrofitAPI.RetryOutcome.RETRY) {
                // The retry runs synchronously on this thread with the same JSON, and its result
                // replaces this one, null included.
                return new ApiRequest(json, method, context, true).execute();
            }
        }
        if (!success) {
            // Reached by a failed retry, or by a first failure that got no retry, so each failure
            // that ends the call is logged once.
            ApiUtils.logApiError(response, operation);
        }
        // The full reply JSON is kept even on failure, so callers can read its error from it.
        return new ApiResult(method, success, response);
    }
}
