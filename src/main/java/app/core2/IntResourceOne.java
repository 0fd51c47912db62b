/*
 * Holds a single int constant named resourceId and nothing else.
 */
package app.core2;

public final class IntResourceOne {
    public static final int resourceId = 2131034114;
}
