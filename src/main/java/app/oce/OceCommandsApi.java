/*
 * Builds and enqueues the content-service requests through the OceApi Retrofit interface, one
 * public method per operation. Each method starts from ApiUtils.getStandardParams, adds its own
 * fields, turns the JSON object into a string and enqueues the call. The callback given to enqueue
 * wraps a retry listener, which in turn wraps the caller's listener, so each result flows
 * callback, then retry, then caller. The retry listeners call back into these methods through the
 * shared instance to resend a request with the same arguments. Apart from a JSON error in
 * addOceConnection, results reach the listener only after the method returns.
 */
package app.oce;

import android.content.Context;

import api2.ApiResponse;
import api2.ApiUtils;
import api2.BaseResponse;

import com.cytevo.android.sauce.util.MediaIdentifier;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.response2.AddOceConnectionResponse;
import api.response2.GetOceChannelsResponse;
import api.response2.GetOceCollectionsResponse;
import api.response2.GetOceConnectionResponse;
import api.response2.GetOceRepositoriesResponse;
import api.response2.GetOceTasksResponse;

import results.ResultCompat;
import results.ResultFailure;

import app.api.OceApi;

import kotlin.collections.CollectionsKt;

public final class OceCommandsApi {

    /**
     * Single instance, used by the retry listeners to resend requests; the private constructor
     * stops others being made.
     */
    public static final OceCommandsApi instance = new OceCommandsApi();
    private static final String TAG = "OCECommandsAPIHelpers";

    private OceCommandsApi() {}

    /**
     * Adds oce_service_url, access_token, refresh_token and expires_in to the standard parameters.
     * responseListener may be null; results are then only logged.
     */
    public final void addOceConnection(Context context, OceApi api, String serviceUrl, String accessToken, String refreshToken, int expiresIn, ApiResponse.ResponseListener<AddOceConnectionResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(serviceUrl, "serviceUrl");
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
        String tag = TAG;
        Logger2.info(tag, "addOCEConnection");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        // Created before the fields are added so it carries the same arguments for a resend; if a
        // field fails, it is never used.
        AddConnectionRetry retry = new AddConnectionRetry(context, responseListener, api, serviceUrl, accessToken, refreshToken, expiresIn);
        try {
            jsonObject.put("oce_service_url", serviceUrl);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("refresh_token", refreshToken);
            jsonObject.put("expires_in", expiresIn);
            Logger2.info(tag, "addOCEConnection: sending...");
            new ApiResponse();
            String json = jsonObject.toString();
            Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
            api.createAuth(json).enqueue(new AddConnectionCallback(retry));
        } catch (JSONException e) {
            Logger2.exception(TAG, "addOCEConnection: JSONException", e);
            if (responseListener != null) {
                ResultCompat.ResultCompanion companion = ResultCompat.Companion;
                responseListener.onEvent(ResultCompat.of(ResultFailure.create(e)), 0);
            }
        }
    }

    /**
     * Unlike the other methods, any throwable here, including a checked JSONException, goes to the
     * caller through rethrow instead of reaching the listener.
     */
    public final void addToOce(Context context, OceApi api, String repositoryId, List<MediaIdentifier> mediaIds, List<String> channels, List<String> collections, List<String> tags, ApiResponse.ResponseListener<BaseResponse> responseListener) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(repositoryId, "repositoryId");
            Intrinsics.checkNotNullParameter(mediaIds, "mediaIds");
            JSONObject jsonObject = ApiUtils.getStandardParams(context);
            jsonObject.put("repository_id", repositoryId);
            // mediaIds is a List, so the capacity is its size and the default of 10 is never used.
            // Each identifier becomes one element via toJson, so three ids give a three-element
            // media_items array, and an empty list sends an empty array.
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(mediaIds, 10));
            for (MediaIdentifier mediaIdentifier : mediaIds) {
                collection.add(mediaIdentifier.toJson());
            }
            jsonObject.put("media_items", new JSONArray(collection));
            // channels, collections and tags are each optional: a null or empty list leaves its
            // key out instead of sending []. With channels = [] and tags = ["a"], only tags is
            // added.
            if (!(channels == null || channels.isEmpty())) {
                jsonObject.put("channels", new JSONArray((Collection<?>) channels));
            }
            if (!(collections == null || collections.isEmpty())) {
                jsonObject.put("collections", new JSONArray((Collection<?>) collections));
            }
            if (!(tags == null || tags.isEmpty())) {
                jsonObject.put("tags", new JSONArray((Collection<?>) tags));
            }
            // The retry keeps the same list references, so a resend rebuilds the JSON from their
            // contents at that time.
            AddMediaRetry retry = new AddMediaRetry(context, responseListener, api, repositoryId, mediaIds, channels, collections, tags);
            Logger2.info(TAG, "addToOCE: sending...");
            new ApiResponse();
            String json = jsonObject.toString();
            Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
            api.sendMessage(json).enqueue(new AddMediaCallback(retry));
        } catch (Throwable undeclared) {
            // The throwable is passed on unchanged, checked or not.
            throw rethrow(undeclared);
        }
    }

    /**
     * The repository id goes to getChannels as its own argument; the JSON body holds only the
     * standard parameters.
     */
    public final void getOceChannels(Context context, OceApi api, String repositoryId, ApiResponse.ResponseListener<GetOceChannelsResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(repositoryId, "repositoryId");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        ChannelsRetry retry = new ChannelsRetry(context, responseListener, api, repositoryId);
        Logger2.info(TAG, "getOCEChannels: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        // ChannelsCallback reports to the retry, which forwards to responseListener once the check
        // is complete.
        api.getChannels(repositoryId, json).enqueue(new ChannelsCallback(retry));
    }

    /**
     * As with channels, the repository id goes to getCollections as its own argument, and the body
     * holds only the standard parameters.
     */
    public final void getOceCollections(Context context, OceApi api, String repositoryId, ApiResponse.ResponseListener<GetOceCollectionsResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(repositoryId, "repositoryId");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        CollectionsRetry retry = new CollectionsRetry(context, responseListener, api, repositoryId);
        Logger2.info(TAG, "getOCECollections: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.getCollections(repositoryId, json).enqueue(new CollectionsCallback(retry));
    }

    /**
     * The body holds only the standard parameters; the call needs no other input.
     */
    public final void getOceConnection(Context context, OceApi api, ApiResponse.ResponseListener<GetOceConnectionResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        ConnectionRetry retry = new ConnectionRetry(context, responseListener, api);
        Logger2.info(TAG, "getOCEConnection: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.getAuth(json).enqueue(new ConnectionCallback(retry));
    }

    /**
     * Sends only the standard parameters; RepositoriesRetry can resend it with the same context
     * and API.
     */
    public final void getOceRepositories(Context context, OceApi api, ApiResponse.ResponseListener<GetOceRepositoriesResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        RepositoriesRetry retry = new RepositoriesRetry(context, responseListener, api);
        Logger2.info(TAG, "getOCERepositories: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.getRepositories(json).enqueue(new RepositoriesCallback(retry));
    }

    /**
     * The task id goes to getTask as its own argument beside the standard-parameter body.
     */
    public final void getOceTask(Context context, OceApi api, String taskId, ApiResponse.ResponseListener<GetOceTasksResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        TaskRetry retry = new TaskRetry(context, responseListener, api, taskId);
        Logger2.info(TAG, "getOCETask: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.getTask(taskId, json).enqueue(new TaskCallback(retry));
    }

    /**
     * Sends only the standard parameters to deleteAuth; the reply is read as a plain BaseResponse.
     */
    public final void removeOceConnection(Context context, OceApi api, ApiResponse.ResponseListener<BaseResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        String tag = TAG;
        Logger2.info(tag, "removeOCEConnection");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        RemoveConnectionRetry retry = new RemoveConnectionRetry(context, responseListener, api);
        Logger2.info(tag, "removeOCEConnection: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.deleteAuth(json).enqueue(new RemoveConnectionCallback(retry));
    }

    /**
     * The task id goes to retryTask as its own argument; the body holds only the standard
     * parameters.
     */
    public final void retryOceTask(Context context, OceApi api, String taskId, ApiResponse.ResponseListener<BaseResponse> responseListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        JSONObject jsonObject = ApiUtils.getStandardParams(context);
        RetryTaskRetry retry = new RetryTaskRetry(context, responseListener, api, taskId);
        Logger2.info(TAG, "retryOCETask: sending...");
        new ApiResponse();
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        api.retryTask(taskId, json).enqueue(new RetryTaskCallback(retry));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets a checked throwable leave addToOce without a throws clause.
        throw (T) thrown;
    }
}
