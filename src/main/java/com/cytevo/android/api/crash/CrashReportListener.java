/*
 * A single-method callback. CrashReportTask calls it from onPostExecute with its result.
 */
package com.cytevo.android.api.crash;

/**
 * Told on the main thread whether a crash report was sent.
 */
public interface CrashReportListener {
    void onCrashReportResult(Boolean success);
}
