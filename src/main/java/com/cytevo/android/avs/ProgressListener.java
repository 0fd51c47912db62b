/*
 * Receives the whole-number upload percentage from MultipartUploader, but only when it changes.
 */
package com.cytevo.android.avs;

public interface ProgressListener {
    void onProgress(int progress);
}
