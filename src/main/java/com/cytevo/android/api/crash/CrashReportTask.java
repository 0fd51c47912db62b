/*
 * Sends a crash report as an AsyncTask. doInBackground builds a JSON body and runs an ApiRequest
 * on the worker thread. onPostExecute then logs the Boolean result and passes it to the optional
 * listener on the main thread. The task keeps the application context when there is one, so a
 * finished activity is not held while the request runs.
 */
package com.cytevo.android.api.crash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiResult;
import logging.Logger2;

/**
 * Sends a crash (bug) report with a description, the device details and the app's latest log
 * through the API operation "send_bug_report". The listener, when given, gets the outcome.
 */
public class CrashReportTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "CrashReportTask";

    private final Context context;
    private final String description;
    private final CrashReportListener listener;

    public CrashReportTask(Context context, String description, CrashReportListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.description = description;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        JSONObject json = new JSONObject();
        try {
            json.put("operation", "send_bug_report");
            json.put("description", description);
            json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("log", Logger2.recentLog());
        } catch (JSONException e) {
            Logger2.logCaught(TAG, "doInBackground: JSONException", e);
            // If any field cannot be put, nothing is sent and the task reports false.
            return false;
        }
        ApiResult result = new ApiRequest(json, ApiMethod.SEND_BUG_REPORT, context).execute();
        // A null result counts as a failure, so the listener gets false rather than an exception.
        return result != null && result.isSuccess();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Logger2.i(TAG, "onPostExecute: " + success);
        // The listener is optional. Without one, the outcome is only logged.
        if (listener != null) {
            listener.onCrashReportResult(success);
        }
    }
}
