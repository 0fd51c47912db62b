package app.videocompress;

/**
 * Listener for progress events.
 */
public interface ProgressListener {
    /**
     * VideoCompressor passes the rounded average of audio and video progress, at most 100.
     */
    void onProgress(int progress);
}
