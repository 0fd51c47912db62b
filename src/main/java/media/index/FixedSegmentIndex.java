/*
 * Serves a SegmentIndex from a fixed ChunkIndex table. Segments are numbered from 0, and the count
 * is the table length whatever duration is passed. Time lookups add timeOffsetUs before searching.
 * Each segment's RangedUri carries only a byte offset and size with a null reference string.
 */
package media.index;

import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.extractor.ChunkIndex;


public final class FixedSegmentIndex implements SegmentIndex {

    private final long timeOffsetUs;
    private final ChunkIndex segmentTable;

    public FixedSegmentIndex(ChunkIndex segmentTable, long timeOffsetUs) {
        this.segmentTable = segmentTable;
        this.timeOffsetUs = timeOffsetUs;
    }

    @Override
    public long getFirstSegmentNumber() {
        return 0;
    }

    @Override
    public long getEndSegmentIndex(long periodDurationUs, long totalDurationUs) {
        return segmentTable.length;
    }

    @Override
    public long getSegmentCount(long periodDurationUs) {
        return segmentTable.length;
    }

    @Override
    public long getSegmentIndex(long timeUs, long periodDurationUs) {
        // Shifts the time into the table's timeline; with an offset of 2000000 µs, a request for
        // 500000 searches at 2500000.
        return segmentTable.getChunkIndex(timeUs + timeOffsetUs);
    }

    @Override
    public long getUnsetTime(long segmentIndex, long periodDurationUs) {
        // Returns the fixed value -9223372036854775807 (Long.MIN_VALUE + 1) for every index.
        return -9223372036854775807L;
    }

    @Override
    public long getDurationUs(long segmentIndex, long periodDurationUs) {
        return 0;
    }

    @Override
    public long getSegmentDuration(long segment) {
        // Returns the table start time minus the offset; the index is narrowed to int and must lie
        // within the table.
        return segmentTable.timesUs[(int) segment] - timeOffsetUs;
    }

    @Override
    public long getSegmentOffset(long segment, long periodDurationUs) {
        // Returns the table's duration entry for the segment; periodDurationUs is not used.
        return segmentTable.durationsUs[(int) segment];
    }

    @Override
    public RangedUri getSegment(long segment) {
        return new RangedUri(null, segmentTable.offsets[(int) segment], segmentTable.sizes[(int) segment]);
    }

    @Override
    public boolean isExplicit() {
        return true;
    }
}
