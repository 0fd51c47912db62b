/*
 * The callback an uploader uses to report failures, errors, status with progress, and messages to
 * its host.
 */
package upload3;

import app.media3.MediaItem.ItemStatus;

/**
 * What an uploader reports back to the service that runs it: failures, messages and state changes.
 */
public interface UploadCallback {
    void notifyUploadFailed();

    void cancelProgressNotification();

    void onUploadFailed();

    void onUploadError(String message);

    /**
     * Sends the status and the progress value together in a single call.
     */
    void setUploadState(ItemStatus uploadState, int itemProgress);

    void setUploadMessage(String message);
}
