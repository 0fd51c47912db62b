/*
 * Receives a render's start, progress, success or error code.
 */
package app.movie.edit;

public interface EditListener {
    void onStart();
    void onSuccess();
    void onProgress(int progress);
    void onError(String errCode);
}
