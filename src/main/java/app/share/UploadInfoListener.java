/*
 * Receives the title text that UploadInfoFragment saves.
 */
package app.share;

public interface UploadInfoListener {
    void onSave(String value);
}
