/*
 * Builds a DataSpec for one segment: its URI resolved against the representation's base URL, its
 * byte range from the segment's start and length, the representation's cache key, and the index
 * argument stored as the flags.
 */
package media.index;

import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSpec;


public final class ChunkFactory {

    public static DataSpec createChunk(Representation representation, RangedUri segment, int index) {
        return new DataSpec.Builder()
                .setUri(segment.resolveUri(representation.baseUrl))
                .setPosition(segment.start)
                .setLength(segment.length)
                .setKey(representation.getCacheKey())
                .setFlags(index)
                .build();
    }
}
