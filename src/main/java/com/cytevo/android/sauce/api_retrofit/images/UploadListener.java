/*
 * Receives upload progress as a percentage and one success-or-failure result per upload.
 */
package com.cytevo.android.sauce.api_retrofit.images;

public interface UploadListener {
    void onComplete(boolean success);
    void onProgress(int progress);
}
