/*
 * Base for asynchronous MediaCodec callbacks. Subclasses override only the handle methods they
 * need, and the others do nothing. Each on method calls its handle counterpart inside a try, so an
 * exception thrown while handling a buffer or a format change reaches the ErrorCallback instead of
 * leaving the codec callback.
 */
package app.media2;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * MediaCodec callback whose handlers pass any failure, and any codec error, to an ErrorCallback.
 */
public abstract class CodecCallback extends MediaCodec.Callback {
    private final ErrorCallback errorCallback;

    public CodecCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void handleInputBuffer(MediaCodec codec, int index) {
    }

    public void handleOutputBuffer(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    }

    public void handleOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            handleInputBuffer(codec, index);
        } catch (Exception e) {
            errorCallback.onError(e);
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            handleOutputBuffer(codec, index, info);
        } catch (Exception e) {
            errorCallback.onError(e);
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        try {
            handleOutputFormatChanged(codec, format);
        } catch (Exception e) {
            errorCallback.onError(e);
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // Codec errors skip the handlers and go straight to the ErrorCallback, the same path a
        // handler failure takes.
        errorCallback.onError(e);
    }
}
