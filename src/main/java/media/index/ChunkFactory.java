package media.index;

import m4.MediaCodecCallback;

import z3.ConfigValidator;
import z3.RetryCallback;

public final class ChunkFactory {

    /**
     * Builds one chunk request for a segment, resolving the segment's location against the
     * representation's base URL.
     */
    public static MediaCodecCallback createChunk(RetryCallback representation, ConfigValidator segment, int index) {
        return new MediaCodecCallback.Builder()
                .setUrl(segment.resolve(representation.baseUrl))
                .setStart(segment.start)
                .setEnd(segment.length)
                .setLength(representation.getCacheKey())
                .setChunkIndex(index)
                .build();
    }
}
