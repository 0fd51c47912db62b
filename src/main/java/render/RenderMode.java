/*
 * Four clockwise rotations, each carrying its angle; fromInt turns any integer angle back into a
 * mode.
 */
package render;

/**
 * Rotation applied to the video when it is drawn, in clockwise degrees.
 */
public enum RenderMode {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    RenderMode(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }

    /** Maps degrees (any multiple of 90, negative or over 360 too) to a mode; others give NORMAL. */
    public static RenderMode fromInt(int degrees) {
        // The double modulo maps any angle into 0-359: -90 gives (-90 + 360) % 360 = 270, and 450
        // gives (90 + 360) % 360 = 90.
        int normalized = ((degrees % 360) + 360) % 360;
        for (RenderMode mode : values()) {
            if (mode.degrees == normalized) {
                return mode;
            }
        }
        // Reached for angles that are not a multiple of 90, e.g. 45.
        return NORMAL;
    }
}
