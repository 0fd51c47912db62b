/*
 * Callbacks MovieUploader makes: progress during the upload, then the id on success.
 */
package movieupload;

/**
 * Progress of the movie upload.
 */
public interface MovieUploadListener {
    void onMovieUploadComplete(String videoId);

    void onEditProgress(int progress);
}
