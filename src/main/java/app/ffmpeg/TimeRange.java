/*
 * Immutable value holding two doubles; the class itself does not require start to precede end.
 */
package app.ffmpeg;

/**
 * A span of a clip's timeline, from start to end, in the same unit as the trim filter.
 */
public class TimeRange {

    public final double start;
    public final double end;

    public TimeRange(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
