/*
 * A single callback, fired once an upload has been queued.
 */
package upload2;

/**
 * Told when OnShareReturnHelper has queued an upload and started the processing screen.
 */
public interface TaskScheduler {
    void onUploadStarted();
}
