/*
 * Callback that receives the new count n whenever it changes.
 */
package app.campaign.uploaders;

public interface UploadersCountListener {
    void onCountChanged(int n);
}
