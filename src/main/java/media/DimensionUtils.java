/*
 * Gives the encoder an output width it accepts.
 */
package media;

import format.DefaultFormatStrategy;

/**
 * Adjusts picture sizes for the video encoder.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /**
     * Rounds the width up to a multiple of 16, which DefaultFormatStrategy requires of an explicit
     * output width (it throws InvalidOutputFormatException otherwise).
     */
    public static int adjustWidth(int width) {
        // For example 1080 becomes 1088, while 1920, already a multiple of 16, is unchanged.
        return DefaultFormatStrategy.alignTo16(width);
    }
}
