/*
 * Static helpers for API calls: building the standard request parameters, checking connectivity
 * and logging error replies. getStandardParams wraps addStandardParams in a fresh JSONObject and
 * only logs a JSONException, so callers always get an object back, possibly with fewer keys.
 */
package api2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core2.TestEnvironment;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    public static void addStandardParams(Context context, JSONObject params) throws JSONException {
        params.put("component", "android");

        // TEST=true is added only when JUnit is present and the flavor is "prodapi". For example,
        // a JUnit run on "devapi" sends just component=android.
        if (TestEnvironment.isJunitPresent()) {
            if ("prodapi".equals(ApiConfig.INSTANCE.getFlavor())) {
                params.put("TEST", true);
            }
        }
    }

    public static JSONObject getStandardParams(Context context) {
        JSONObject playParams = new JSONObject();

        try {
            ApiUtils.addStandardParams(context, playParams);
        } catch (JSONException e) {
            Logger2.warn("APIUtils", "addStandardParams: JSONException", e);
        }

        return playParams;
    }

    public static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network and one that is present but not connected both count as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void logApiError(JSONObject response, String method) {
        // A null response or one without an "error" key logs only the method name. If reading
        // "error" throws, the JSONException is logged in its place.
        if (response != null) {
            if (response.has("error")) {
                try {
                    Logger2.error("APIUtils", "logApiError: " + method + ": " + response.getString("error"));
                } catch (JSONException e) {
                    Logger2.error("APIUtils","logApiError: " + method + ": JSONException", e);
                }
            } else {
                Logger2.error("APIUtils", "logApiError: " + method);
            }
        } else {
            Logger2.error("APIUtils", "logApiError: " + method);
        }
    }
}
