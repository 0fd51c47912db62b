/*
 * Receives the start, error and success notices from ThumbnailBuilder.buildEditThumbnail.
 */
package app.thumbnail;

public interface ThumbnailCallback {
    void onError();
    void onStart();
    void onSuccess();
}
