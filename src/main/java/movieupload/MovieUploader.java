/*
 * Sends one movie file through VideoUploader and forwards its progress to the listener. On success
 * the listener gets the stored id; on failure only the UploadCallback is told.
 */
package movieupload;

import android.content.Context;

import com.cytevo.android.avs.VideoUploader;
import com.cytevo.android.common.upload.StorageType;

import java.io.File;

import logging.Logger2;

import upload3.UploadCallback;
import upload3.UploadSettings;

/**
 * Uploads the edited movie to video storage (AVS). Synchronous: must not be called on the UI
 * thread.
 */
public class MovieUploader {
    private static final String TAG = "MovieUploader";

    private final Context context;
    private final UploadCallback callback;
    private final MovieUploadListener listener;

    public MovieUploader(Context context, UploadCallback callback, MovieUploadListener listener) {
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Returns the stored video id as "avs://id", or null when the upload failed.
     */
    public String uploadMovie(File movie, boolean shareYouTube, String title) {
        // shareYouTube and title are only logged here.
        Logger2.info(TAG, "uploadMovie: " + title + ", shareYouTube: " + shareYouTube);
        String storedId = null;
        // A null or missing file skips the upload and fails below.
        if (movie != null && movie.exists()) {
            storedId = new VideoUploader(context, UploadSettings.storageKey)
                    .uploadFile(movie, listener::onEditProgress);
        }
        if (storedId == null || storedId.isEmpty()) {
            Logger2.info(TAG, "uploadMovie: failed");
            callback.notifyUploadFailed();
            // Failure returns null, while HighlightUploader returns an empty string.
            return null;
        }
        // For a stored id abc, the result is AVS's JSON name, then "://", then abc.
        String videoId = StorageType.AVS.jsonName() + "://" + storedId;
        listener.onMovieUploadComplete(videoId);
        return videoId;
    }
}
