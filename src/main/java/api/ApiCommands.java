/*
 * Builds and sends requests for four server operations: checking the app version, flagging a
 * YouTube-backed trick or edit, fetching a search summary and registering the device clock. Each
 * method starts from ApiUtils' standard parameters and adds an "operation" name plus its own
 * fields. It then wraps them in an ApiRequest with the matching ApiMethod, attaches the caller's
 * callback and runs it. The methods share no state except the log tag.
 */
package api;

import android.content.Context;

import com.cytevo.android.sauce.player.Playable;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;

import app.core2.CommonUtils;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCommands {

    /**
     * Log tag used by every method in this class.
     */
    private static String apiTag = "APICommands";

    public static void checkAppVersion(Context context, ApiCallback callback, String version) {
        Logger2.debug(apiTag, "* checkAppVersion");
        JSONObject params = ApiUtils.getStandardParams(context);
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were added before the failure.
        try {
            params.put("operation", "check_app_version");
            params.put("component", "android");
            params.put("version", version);
            params.put("v", 2);
            params.put("deviceInfo", CommonUtils.getDeviceInfo(context));
        } catch (JSONException e) {
            Logger2.warn(apiTag, "@ JSONException in checkAppVersion : " + e);
        }

        ApiRequest request = new ApiRequest(params, ApiMethod.CHECK_APP_VERSION, context);
        request.setCallback(callback);
        request.run();
    }

    public static void flagContentVideo(Context context, final ApiCallback callback, Playable playable) {
        Logger2.debug(apiTag, "* flagContentVideo");
        // A null or non-YouTube playable returns before any request is built, so the callback is
        // never invoked in those cases.
        if (playable == null) {
            Logger2.debug(apiTag, "* flagContentVideo: playable == null");
            return;
        }
        if (!playable.isYouTube()) {
            Logger2.debug(apiTag, "* flagContentVideo: !YouTube");
            return;
        }
        JSONObject params = ApiUtils.getStandardParams(context);
        try {
            params.put("operation", "flag_content");
            // Only TRICK and EDIT add an id, as trickId or reelId. Any other type sends
            // flag_content with no content id.
            switch (playable.getType()) {
                case TRICK:
                    params.put("trickId", playable.getId());
                    break;
                case EDIT:
                    params.put("reelId", playable.getId());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger2.warn(apiTag, "@ JSONException in flagContentVideo : " + e);
        }

        ApiRequest request = new ApiRequest(params, ApiMethod.FLAG_CONTENT, context);
        request.setCallback(callback);
        request.run();
    }

    public static void getSummary(Context context, ApiCallback callback, String searchId) {
        Logger2.debug(apiTag, "* getSummary");
        JSONObject params = ApiUtils.getStandardParams(context);
        try {
            params.put("operation", "get_summary");
            params.put("searchId", searchId);
        } catch (JSONException e) {
            Logger2.warn(apiTag, "@ JSONException in getSummary : " + e);
        }

        ApiRequest request = new ApiRequest(params, ApiMethod.GET_SUMMARY, context);
        request.setCallback(callback);
        request.run();
    }

    public static void registerDeviceOffset(Context context, ApiCallback callback) {
        Logger2.debug(apiTag, "* registerDeviceOffset");
        JSONObject params = ApiUtils.getStandardParams(context);
        try {
            params.put("operation", "set_device_offset");
            // The client clock goes out as a decimal string of epoch milliseconds, so a clock
            // reading of 1234 ms is sent as "1234".
            params.put("timestamp", Long.toString(System.currentTimeMillis()));
        } catch (Exception e) {
            Logger2.warn(apiTag, "@ JSONException in registerDeviceOffset : " + e);
            return;
        }

        ApiRequest request = new ApiRequest(params, ApiMethod.SET_DEVICE_OFFSET, context);
        request.setCallback(callback);
        request.run();
    }

}
