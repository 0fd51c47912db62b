/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.music;

public final class ResIds {
    public static final int resourceId = 2131623945;
}
