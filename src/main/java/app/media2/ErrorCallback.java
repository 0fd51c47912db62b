/*
 * Single-method callback that carries a pipeline failure, as an Exception, to one handler.
 */
package app.media2;

/**
 * Receives a failure from a codec, surface or sink of the compression pipeline.
 */
public interface ErrorCallback {
    void onError(Exception e);
}
