/*
 * Takes a fixed snapshot of a codec BufferInfo's offset, size, timestamp and flags so listeners
 * can hold it.
 */
package app.media2;

import android.media.MediaCodec;

public class OutputBufferInfo {
    public final int offset;
    public final int size;
    public final long presentationTimeUs;
    public final int flags;

    public OutputBufferInfo(MediaCodec.BufferInfo info) {
        offset = info.offset;
        size = info.size;
        presentationTimeUs = info.presentationTimeUs;
        flags = info.flags;
    }
}
