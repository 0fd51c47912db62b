/*
 * Callbacks HighlightUploader makes for one highlight upload.
 */
package highlightupload;

/**
 * Progress of one highlight upload, keyed by the playable's identifier.
 */
public interface HighlightUploadListener {
    void onHighlightUploadComplete(String eiIdentifier, String videoId);

    /**
     * Takes the video id first; the uploader passes an empty one.
     */
    void onHighlightUploadError(String videoId, String eiIdentifier);

    void onHighlightUploadProgress(String eiIdentifier, int progress);
}
