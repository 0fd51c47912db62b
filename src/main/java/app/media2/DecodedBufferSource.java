/*
 * Base for sources that emit decoded buffers by codec index. Subclasses implement start, stop and
 * buffer access, and call dispatchOutput to pass each buffer to the one listener given at
 * construction.
 */
package app.media2;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class DecodedBufferSource {

    public interface OutputBufferListener {
        void onOutputBuffer(int index, OutputBufferInfo outputBufferInfo);
    }

    public abstract ByteBuffer getOutputBuffer(int index);

    public abstract void release();

    public abstract void releaseOutputBuffer(int index);

    public abstract void start() throws IOException;

    public abstract Exception stop();

    private final OutputBufferListener listener;

    DecodedBufferSource(OutputBufferListener listener) {
        this.listener = listener;
    }

    void dispatchOutput(int outputBufferId, OutputBufferInfo info) {
        this.listener.onOutputBuffer(outputBufferId, info);
    }
}
