/*
 * Creates a MediaCodec on the thread that owns this handler's looper and registers its callback
 * there, while the calling thread waits. create() posts a message and waits on this object's
 * monitor; handleMessage builds the encoder or decoder, attaches the callback and wakes the
 * waiter.
 */
package app.media2;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media4.AppLogger;

import java.io.IOException;

public class CodecCallbackHandler extends Handler {
    private MediaCodec codec;
    private boolean encoder;
    private MediaCodec.Callback callback;
    private boolean created;
    private String mimeType;

    CodecCallbackHandler(Looper looper) {
        super(looper);
    }

    // Creates the codec on the handler's thread and blocks until it exists.
    void create(boolean isEncoder, String mimeType, MediaCodec.Callback callback) {
        this.encoder = isEncoder;
        this.mimeType = mimeType;
        this.callback = callback;
        this.created = false;
        sendEmptyMessage(0);
        synchronized(this) {
            while(!this.created) {
                try {
                    wait();
                } catch(InterruptedException e) {
                    AppLogger.errorWithCause("CallbackHandler", "create: IOException", e);
                }
            }
        }
    }

    MediaCodec getCodec() {
        return codec;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message triggers creation; if creation fails, codec stays null and getCodec()
        // returns null.
        try {
            codec = encoder ? MediaCodec.createEncoderByType(mimeType) : MediaCodec.createDecoderByType(mimeType);
        } catch(IOException e) {
            AppLogger.errorWithCause("CallbackHandler", "handleMessage: IOException", e);
            codec = null;
        }

        if(codec != null) {
            codec.setCallback(callback);
        }

        synchronized(this) {
            // The flag is set even after a failure, so create() always returns.
            created = true;
            notifyAll();
        }

    }
}
