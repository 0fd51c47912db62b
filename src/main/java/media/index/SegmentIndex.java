/*
 * Contract for segment numbering, counts, time-to-index lookup, per-segment timing values and a
 * byte-ranged URI for each segment, implemented over a fixed table by FixedSegmentIndex.
 */
package media.index;

import com.google.android.exoplayer2.source.dash.manifest.RangedUri;

public interface SegmentIndex
{
    long getFirstSegmentNumber();

    long getEndSegmentIndex(long periodDurationUs, long totalDurationUs);

    long getSegmentCount(long totalDurationUs);

    long getSegmentIndex(long timeUs, long totalDurationUs);

    long getUnsetTime(long segmentIndex, long periodDurationUs);

    long getDurationUs(long segmentIndex, long periodDurationUs);
    long getSegmentDuration(long segment);
    long getSegmentOffset(long segment, long periodDurationUs);

    RangedUri getSegment(long segment);

    boolean isExplicit();
}
