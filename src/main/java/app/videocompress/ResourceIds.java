package app.videocompress;

/**
 * Holds one constant. The class is final, so it cannot be subclassed.
 */
public final class ResourceIds {
    // Android resource id.
    public static final int resId = 2131820545;
}
